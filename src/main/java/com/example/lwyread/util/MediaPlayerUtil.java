/*
 * Keeps one shared MediaPlayer wrapper that plays a single URL or file, or a queue of them, and
 * relays prepare, start, completion and error events to a PlayerListener. Callers first set the
 * listener and the online and list flags with init, then call a play method. Each play releases
 * the previous player and builds a new one, with this object as all three of its listeners. In
 * list mode each completion takes the next source from the queue and reports completion only once
 * the queue is empty; an error clears the queue and releases the player.
 */
package com.example.lwyread.util;

import android.media.MediaPlayer;

import com.example.lwyread.Interface.PlayerListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 全局唯一的播放器: 播放一个网络地址或本地文件, 或依次播放一个列表
 */
public class MediaPlayerUtil implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static MediaPlayerUtil mInstance;
    private MediaPlayer mPlayer;
    private PlayerListener mListener;
    /**
     * 1 为网络地址(异步准备), 0 为本地文件
     */
    private int mOnline;
    /**
     * 1 为播放列表: 列表播完才报告完成
     */
    private int mList;
    /**
     * Sources still to play after the current one; playOnline and playLocal clear it, while the
     * list methods replace it and take the head off at once.
     */
    private LinkedList<String> mQueue = new LinkedList<>();

    private MediaPlayerUtil() {
    }

    /**
     * Creates the single instance lazily; it is synchronized so two threads cannot each create
     * one.
     */
    public static synchronized MediaPlayerUtil getInstance() {
        if (mInstance == null) {
            mInstance = new MediaPlayerUtil();
        }
        return mInstance;
    }

    /**
     * 设置接收回调的监听者和播放方式, 替换之前的监听者
     */
    public void init(PlayerListener listener, int online, int list) {
        mListener = listener;
        mOnline = online;
        mList = list;
    }

    public void playOnline(String url) {
        mQueue.clear();
        play(url);
    }

    public void playLocal(String path) {
        mQueue.clear();
        play(path);
    }

    public void playAllOnline(List<String> urls) {
        mQueue = new LinkedList<>(urls);
        play(mQueue.poll());
    }

    /**
     * 课件中的 .dat 音频先还原成 mp3 再播放
     */
    public void playAllLocal(List<String> paths) {
        List<String> files = new ArrayList<>();
        for (String path : paths) {
            // Each .dat path is decoded to an mp3 on the calling thread before playback starts, so
            // a long list costs all that work up front.
            files.add(path.endsWith(".dat") ? FileOperator.trueMp3Path(path).getAbsolutePath() : path);
        }
        mQueue = new LinkedList<>(files);
        play(mQueue.poll());
    }

    public void stop() {
        mQueue.clear();
        release();
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void play(String source) {
        // Releasing first ensures only one native player is held at a time.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        if (mListener != null)
            mListener.onMediaPrepare();
        try {
            mPlayer.setDataSource(source);
            // Online sources prepare asynchronously and call onPrepared later; local files prepare
            // on the calling thread and start at once through a direct onPrepared call.
            if (mOnline == 1) {
                mPlayer.prepareAsync();
            } else {
                mPlayer.prepare();
                onPrepared(mPlayer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Setup failures take the same path as player errors, so the listener hears
            // onMediaError and the queue is dropped.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        if (mListener != null)
            mListener.onMediaStart();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // While items remain in list mode, the next source starts without reporting completion.
        // For example, a three-item list leaves two in the queue after its first poll and reports
        // onMediaComplete once, after the third item.
        if (mList == 1 && !mQueue.isEmpty()) {
            play(mQueue.poll());
            return;
        }
        release();
        if (mListener != null)
            mListener.onMediaComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // stop clears the queue, so an error ends the whole list rather than skipping to the next
        // item.
        stop();
        if (mListener != null)
            mListener.onMediaError();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * 网络文件是否存在(HEAD 请求应答 200); 在另一线程中请求并等待其结果
     */
    public static boolean isNetFileAvailable(final String url) {
        // Runs a HEAD request on a new thread and blocks the caller up to 10 seconds for it. Only
        // status 200 gives true; a timeout, an interruption or any exception from the request
        // gives false.
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("HEAD");
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                try {
                    return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                } finally {
                    conn.disconnect();
                }
            }
        });
        new Thread(task).start();
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            return false;
        }
    }
}
