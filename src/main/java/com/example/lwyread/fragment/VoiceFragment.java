/*
 * Shows a bottom dialog that records a WAV clip while the record button is held down. Pressing
 * starts ExtAudioRecorder and a timer thread. Every 200 ms that thread adds 0.2 s, shows a volume
 * icon from the amplitude and posts messages to mRecordHandler, which updates the progress views
 * and stops the recording at 60 s as if released. On release, clips of 0.5 s or less are dropped
 * and the parent OnlineFragment returns to MODE_AUTO. Longer clips show the voice row in the host
 * activity, set done, dismiss the dialog and call the parent's uploadVoicePre. onDismiss then
 * attaches MyClickListener to that row so the clip can be played and stopped with MediaPlayer.
 */
package com.example.lwyread.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.util.AuditRecorderConfiguration;
import com.example.lwyread.util.ExtAudioRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 网络查询界面的语音录制Fragment
 */
public class VoiceFragment extends DialogFragment {
    //录音最短时间
    private static final float MIN_TIME = 0.5f;
    //录音最长时间
    private static final float MAX_TIME = 60f;
    /**
     * Recording states: RECORD_NO idle, RECORD_ING recording, RECORD_ED stopped. A press starts a
     * recording only when the state is not RECORD_ING, and a too-short clip sets it back to
     * RECORD_NO.
     */
    private static final int RECORD_ING = 1;
    private static final int RECORD_ED = 2;
    private static final int RECORD_NO = 0;
    /**
     * An absolute directory, created in onCreate; each clip in it is named by the current
     * millisecond time with a .wav suffix.
     */
    private static final String PATH = "/sdcard/MinLan/Record/";
    //录音采样率
    private static final int SAMPLE_RATE = 8000;
    private ImageView mVolumn;
    /**
     * The timer thread uses this as its loop condition, so setting any value other than RECORD_ING
     * ends that thread.
     */
    private int mRecord_State = RECORD_NO;
    private double mRecord_Volume, mMax;
    /**
     * Seconds, increased by 0.2 for each 200 ms tick; the progress bar and time text show its
     * integer part.
     */
    private float mRecord_Time;
    private Button mRecord;
    private AudioManager mAudioManager;
    private View mView;
    private MediaPlayer mMediaPlayer;
    private ExtAudioRecorder mRecordUtil;
    //音量图标数组
    private int[] mVolumnArray;
    /**
     * done becomes true once a long enough clip is kept, and onDismiss reads it. mPlayState is
     * true from a successful playback start until stop or completion.
     */
    private boolean done = false, mPlayState;
    /**
     * Set on each press; getRecordPath returns it, and it is null before the first recording.
     */
    private String mRecordPath;
    private int mPlayCurrentPosition;
    /**
     * One listener instance is attached to the play icon, the progress bar and the time text.
     */
    private MyClickListener listener = new MyClickListener();
    /*view数组*/
    View[] mSourceMode = new View[3];
    /**
     * These four views belong to the host activity, not to this dialog's layout.
     */
    private LinearLayout mDisplayVoiceLayout;
    private ImageView mDisplayVoicePlay;
    private ProgressBar mDisplayVoiceProgressBar;
    private TextView mDisplayVoiceTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog_Fullscreen);
        // PATH is absolute, so the directory does not depend on the app's working directory.
        File file = new File(PATH);
        //存放目录不存在则创建
        if (!file.exists())
            file.mkdirs();
        // The stream maximum read on the next line is stored in mMax.
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        //获得当前设备音量范围
        mMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    }

    /**
     * 设置窗口动画
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each resume sets the zoom animation, full width with wrapped height, and bottom gravity
        // on the dialog window.
        getDialog().getWindow().setWindowAnimations(R.style.DialogZoomAnimation);
        Window window = getDialog().getWindow();
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before initListener, because the listener uses mRecord and the
        // progress views found there.
        mView = inflater.inflate(R.layout.dialog_voice, null);
        initView(mView);
        initListener();
        return mView;
    }

    /**
     * 播放"完成"后 消失时添加监听
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // When a clip was kept, the voice row becomes tappable for playback. Any other dismissal,
        // such as closing without recording, puts the parent back in MODE_AUTO.
        if (done) {
            mDisplayVoicePlay.setOnClickListener(listener);
            mDisplayVoiceProgressBar.setOnClickListener(listener);
            mDisplayVoiceTime.setOnClickListener(listener);
        } else {
            //切换窗体
            OnlineFragment onlineFragment = (OnlineFragment) getParentFragment();
            // Assumes the parent fragment is an OnlineFragment; any other parent makes this cast
            // throw.
            onlineFragment.setSourceMode(OnlineFragment.MODE_AUTO);
        }
        super.onDismiss(dialog);
    }

    /**
     * 录音模块
     */
    private void initListener() {
        mRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Ignores a second press while already recording, so only one recorder and
                        // one timer thread exist.
                        if (mRecord_State != RECORD_ING) {
                            mRecord_State = RECORD_ING;
                            mRecordPath = PATH + System.currentTimeMillis() + ".wav";
                            //使用不压缩的方案
                            AuditRecorderConfiguration configuration = new AuditRecorderConfiguration.Builder()
                                    .uncompressed(true)
                                    .builder();
                            mRecordUtil = new ExtAudioRecorder(configuration);
                            mRecordUtil.setOutputFile(mRecordPath);
                            // prepare is called before start on the recorder, which writes to the
                            // path set just above.
                            mRecordUtil.prepare();
                            mRecordUtil.start();
                            //显示图标
                            mVolumn.setVisibility(View.VISIBLE);
                            //录音计时线程
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //开始录音计时
                                    mRecord_Time = 0;
                                    // The loop runs until the release path or the handler moves
                                    // the state away from RECORD_ING.
                                    while (mRecord_State == RECORD_ING) {
                                        // From 60 s on, message 0 asks the UI thread to stop; the
                                        // loop exits once the handler has changed the state.
                                        if (mRecord_Time >= MAX_TIME) {
                                            mRecordHandler.sendEmptyMessage(0);
                                        } else {
                                            try {
                                                Thread.sleep(200);
                                                mRecord_Time += 0.2;
                                                // Checked again after the sleep, because a release
                                                // during the sleep may already have stopped the
                                                // recorder.
                                                if (mRecord_State == RECORD_ING) {
                                                    //以每200ms为单位获取volume通过信号强度显示图标
                                                    mRecord_Volume = mRecordUtil.getMaxAmplitude();
                                                    // One icon step per 5000 of amplitude: 12000 gives
                                                    // index 2 (ic_signal_3), and 25000 or more gives 5
                                                    // or higher, which is clamped to 4 below.
                                                    final int index = (int) (mRecord_Volume / 5000);
                                                    // Image changes are posted to the UI thread from
                                                    // this background thread.
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mVolumn.setImageResource(mVolumnArray[index > 4 ? 4 : index]);
                                                        }
                                                    });
                                                    // Message 1 makes the handler refresh the progress
                                                    // bar and the seconds text.
                                                    mRecordHandler.sendEmptyMessage(1);
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }).start();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The volume icon is hidden on every release, even when no recording was
                        // running.
                        mVolumn.setVisibility(View.GONE);
                        if (mRecord_State == RECORD_ING) {
                            mRecord_State = RECORD_ED;
                            mRecordUtil.stop();
                            mRecord_Volume = 0;
                            //录音时间过短
                            if (mRecord_Time <= MIN_TIME) {
                                Global.showToast(getContext(), "录音时间过短");
                                mRecord_State = RECORD_NO;
                                mRecord_Time = 0;
                                mDisplayVoiceTime.setText("0″");
                                mDisplayVoiceProgressBar.setProgress(0);
                                OnlineFragment fragment = (OnlineFragment) getParentFragment();
                                fragment.setSourceMode(OnlineFragment.MODE_AUTO);
                                // done is still false here, so onDismiss also restores MODE_AUTO.
                                dismiss();
                            } else {
                                //切换至下层以显示语音
                                setSourceMode(2);
                                // Set before dismiss so that onDismiss takes the playback branch.
                                done = true;
                                mDisplayVoicePlay.setImageResource(R.drawable.ic_voice_play);
                                // The progress maximum is whole seconds; for example, 3.4 s gives
                                // a maximum of 3 and the text "3″".
                                mDisplayVoiceProgressBar.setMax((int) mRecord_Time);
                                mDisplayVoiceProgressBar.setProgress(0);
                                mDisplayVoiceTime.setText((int) mRecord_Time + "″");
                                dismiss();
                                //在fragment中开启上传任务
                                OnlineFragment onlineFragment = (OnlineFragment) getParentFragment();
                                // Upload is requested from the parent after this dialog's dismiss
                                // has been called.
                                onlineFragment.uploadVoicePre();
                            }
                        }
                        break;
                }
                // Returning false leaves the touch to the button's own handling as well.
                return false;
            }
        });
    }

    /**
     * Bound to the looper of the thread that creates the fragment, so the timer thread's messages
     * are handled there.
     */
    Handler mRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 0 means the time limit was reached and 1 means a timer tick.
            switch (msg.what) {
                case 0:
                    //音频录制已停止
                    if (mRecord_State == RECORD_ING) {
                        mRecord_State = RECORD_ED;
                        mRecordUtil.stop();
                        mRecord_Volume = 0;
                        //更改按钮图标
                        mDisplayVoicePlay.setImageResource(R.drawable.globle_player_btn_play);
                        mDisplayVoiceProgressBar.setMax((int) mRecord_Time);
                        mDisplayVoiceProgressBar.setProgress(0);
                        mDisplayVoiceTime.setText((int) mRecord_Time + "″");
                        // as on release: show the clip below and hand it to the parent to upload
                        setSourceMode(2);
                        done = true;
                        dismiss();
                        ((OnlineFragment) getParentFragment()).uploadVoicePre();
                    }
                    break;
                case 1:
                    //录音中
                    mDisplayVoiceProgressBar.setProgress((int) mRecord_Time);
                    mDisplayVoiceTime.setText((int) mRecord_Time + "″");
                    break;
            }
        }
    };

    private void initView(View view) {
        // Looked up in the activity, so the host layout must already contain these ids when
        // onCreateView runs.
        mDisplayVoiceLayout = (LinearLayout) getActivity().findViewById(R.id.voice_display_voice_layout);
        mDisplayVoicePlay = (ImageView) getActivity().findViewById(R.id.voice_display_voice_play);
        mDisplayVoiceProgressBar = (ProgressBar) getActivity().findViewById(R.id.voice_display_voice_progressbar);
        mDisplayVoiceTime = (TextView) getActivity().findViewById(R.id.voice_display_voice_time);

        mSourceMode[0] = getActivity().findViewById(R.id.edtTxt_online_source);
        mSourceMode[1] = getActivity().findViewById(R.id.iv_online_source);
        mSourceMode[2] = getActivity().findViewById(R.id.voice_display_voice_layout);

        mRecord = (Button) view.findViewById(R.id.voice_record_btn);
        mVolumn = (ImageView) view.findViewById(R.id.iv_voice_volumn);
        // Five icon levels, chosen by index 0 to 4 from the amplitude in the timer thread.
        mVolumnArray = new int[]{R.drawable.ic_signal_1, R.drawable.ic_signal_2,
                R.drawable.ic_signal_3, R.drawable.ic_signal_4, R.drawable.ic_signal_5};
    }

    /**
     * 设置下部layout显示
     *
     * @param mode 要显示的view序号
     */
    private void setSourceMode(int mode) {
        // Hides all three views, then shows the one at mode, which must be between 0 and 2.
        for (View view : mSourceMode) {
            view.setVisibility(View.GONE);
        }
        mSourceMode[mode].setVisibility(View.VISIBLE);
    }

    public String getRecordPath() {
        return mRecordPath;
    }

    class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // mPlayState toggles between starting and stopping playback. A new MediaPlayer is made
            // for each start, and the one before it is released.
            if (!mPlayState) {
                //播放录音
                if (mMediaPlayer != null)
                    mMediaPlayer.release();
                // prepare is synchronous, so start runs only once the file has loaded.
                mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.setDataSource(mRecordPath);
                    //音量
                    mMediaPlayer.setVolume(1.0f, 1.0f);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    //播放开始，处理进度条进度更新
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //进度条最大值为录音时间
                            mDisplayVoiceProgressBar.setMax((int) mRecord_Time);
                            mPlayCurrentPosition = 0;
                            while (mMediaPlayer.isPlaying()) {
                                mPlayCurrentPosition = mMediaPlayer.getCurrentPosition() / 1000;
                                mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                            }
                        }
                    }).start();
                    // Set only after a successful start; if an exception is thrown above, it stays
                    // false and the next tap tries again.
                    mPlayState = true;
                    //更改图标
                    mDisplayVoicePlay.setImageResource(R.drawable.ic_voice_pause);
                    //音频播放完毕
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // On natural completion, the player is stopped and the icon, progress
                            // and flag are reset to the idle state.
                            mMediaPlayer.stop();
                            mPlayState = false;
                            mDisplayVoicePlay.setImageResource(R.drawable.ic_voice_play);
                            mPlayCurrentPosition = 0;
                            mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                        }
                    });
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Only an IOException shows the "播放失败" toast; the other two exceptions are
                    // printed only.
                    Global.showToast(getContext(), "播放失败");
                }
            } else {
                //停止播放
                if (mMediaPlayer != null) {
                    //正在播放
                    if (mMediaPlayer.isPlaying()) {
                        // A second tap while playing stops the player and resets the progress to
                        // 0.
                        mPlayState = false;
                        mMediaPlayer.stop();
                        mDisplayVoicePlay.setImageResource(R.drawable.ic_voice_play);
                        mPlayCurrentPosition = 0;
                        mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                        //播放完毕
                    } else {
                        // When the player has already stopped, only the flag, icon and progress
                        // are reset.
                        mPlayState = false;
                        mDisplayVoicePlay.setImageResource(R.drawable.ic_voice_play);
                        mPlayCurrentPosition = 0;
                        mDisplayVoiceProgressBar.setProgress(mPlayCurrentPosition);
                    }
                }
            }
        }
    }
}
