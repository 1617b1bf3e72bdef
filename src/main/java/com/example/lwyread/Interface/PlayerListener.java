/*
 * Player callbacks for prepare, start, pause, completion and error, none carrying data.
 */
package com.example.lwyread.Interface;

public interface PlayerListener {
    void onMediaPrepare();

    void onMediaStart();

    void onMediaPause();

    void onMediaComplete();

    void onMediaError();
}
