/*
 * Single no-argument callback that is fired for a single tap-up.
 */
package com.example.lwyread.Interface;

public interface ListViewonSingleTapUpListenner {
    void onSingleTapUp();//回调接口
}
