/*
 * Records audio while the button is held. A press prepares and starts the given recorder; a
 * release or cancel stops it and reports the elapsed seconds and the recorder's output file to the
 * listener. Without a recorder set, touches do nothing beyond a normal button.
 */
package com.example.lwyread.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.example.lwyread.util.ExtAudioRecorder;

/**
 * 按住录音, 松开结束, 结束时报告录音时长(秒)和文件
 */
public class RecordButton extends Button {

    public interface RecordListener {
        void recordEnd(float seconds, String filePath);
    }

    private ExtAudioRecorder mRecorder;
    private RecordListener mListener;
    /**
     * Elapsed-realtime milliseconds of the press, or -1 when not recording, so repeated down or up
     * events are ignored.
     */
    private long mStart = -1;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioRecord(ExtAudioRecorder recorder) {
        mRecorder = recorder;
    }

    public void setRecordListener(RecordListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRecorder != null) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN && mStart < 0) {
                mRecorder.prepare();
                mRecorder.start();
                mStart = SystemClock.elapsedRealtime();
                setText("松开结束");
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mStart >= 0) {
                mRecorder.stop();
                // The millisecond difference divided by 1000: a 2350 ms hold reports 2.35 seconds.
                float seconds = (SystemClock.elapsedRealtime() - mStart) / 1000f;
                mStart = -1;
                setText("按住录音");
                if (mListener != null)
                    mListener.recordEnd(seconds, mRecorder.getOutputFile());
            }
        }
        // The touch still reaches Button, so pressed states and clicks keep working.
        return super.onTouchEvent(event);
    }
}
