/*
 * Downloads a URL into a file from a given byte offset, asking the server for that range with an
 * HTTP Range header and writing each received byte at the same offset in the file. A paused
 * download can therefore continue where it stopped. download starts a background thread and pause
 * cancels the current call. The progress listener is told the full length before writing, and the
 * running count on each read through ProgressResponseBody.
 */
package com.example.lwyread.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 断点续传的下载器: 从给定位置起用 Range 请求下载, 写到文件的相同位置
 */
public class ProgressDownloader {
    private final String mUrl;
    private final File mDestination;
    private final ProgressResponseBody.ProgressListener mListener;
    private final OkHttpClient mClient = new OkHttpClient();
    private Call mCall;

    public ProgressDownloader(String url, File destination, ProgressResponseBody.ProgressListener listener) {
        mUrl = url;
        mDestination = destination;
        mListener = listener;
    }

    /**
     * 在新线程中从 startPos 处开始下载
     */
    public void download(final long startPos) {
        // Every download builds a new call, and mCall keeps the latest one for pause to cancel;
        // the local copy lets the thread keep using its own call even if download runs again.
        mCall = mClient.newCall(new Request.Builder().url(mUrl)
                .header("Range", "bytes=" + startPos + "-").build());
        final Call call = mCall;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = call.execute();
                    ProgressResponseBody body = new ProgressResponseBody(response.body(), mListener);
                    // The reported total adds the start offset to the remaining length: resuming
                    // at 1000 with 4000 bytes left reports 5000, while an unknown length of -1
                    // gives startPos - 1.
                    mListener.onDLPrepare(startPos + body.contentLength());
                    // Mode rw creates a missing file and keeps existing bytes, so seeking to
                    // startPos preserves what earlier runs wrote.
                    RandomAccessFile file = new RandomAccessFile(mDestination, "rw");
                    try {
                        file.seek(startPos);
                        InputStream in = body.byteStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            file.write(buffer, 0, n);
                        }
                    } finally {
                        // These close in finally, so they also run when a cancel makes read throw.
                        file.close();
                        response.close();
                    }
                } catch (IOException e) {
                    // 暂停时取消请求也会到这里
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 停止下载
     */
    public void pause() {
        // Cancelling makes the running execute or read throw an IOException in the download
        // thread, which ends that thread; the listener is told even if no download was started.
        if (mCall != null) {
            mCall.cancel();
        }
        mListener.onDLPause();
    }

    /**
     * 继续下载前调用, 让监听者读出已下载到的位置
     */
    public void resume() {
        // Only notifies the listener; the caller must then call download with the resumed offset.
        mListener.onDLResume();
    }
}
