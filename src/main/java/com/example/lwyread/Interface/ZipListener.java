/*
 * Unzip callbacks: a start signal, then a finish with a state code and path.
 */
package com.example.lwyread.Interface;

/**
 * 解压时的监听
 */
public interface ZipListener {

    void onUnzipStart();

    void onUnzipFinished(int unzipState, String filePath);
}
