/*
 * Lets the user answer one untranslated question, either by typing text or by recording audio, and
 * then submits the answer. onCreate reads the question fields from the launching Intent's extras
 * and shows the question as text, as an image or as a play icon, depending on qstType. Once the
 * record permission is held, postCreate attaches a WAV recorder to the record button. Playing
 * either the question's audio or the user's recording goes through the shared MediaPlayerUtil, and
 * its callbacks use mPlayUrlMode to decide which icon to swap. Commit sends typed text through
 * doCommit, or sends the recorded file through UploadUtil.
 */
package com.example.lwyread.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.R;
import com.example.lwyread.bean.SimpleResult;
import com.example.lwyread.util.AuditRecorderConfiguration;
import com.example.lwyread.util.DialogUtil;
import com.example.lwyread.util.ExtAudioRecorder;
import com.example.lwyread.util.MediaPlayerUtil;
import com.example.lwyread.util.UploadUtil;
import com.example.lwyread.view.ClearableEditText;
import com.example.lwyread.view.RecordButton;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the player listener and as the record button's listener, so both playback state and
 * finished recordings are reported back into this activity.
 */
public class TranslateActivity extends AppCompatActivity implements PlayerListener, RecordButton
        .RecordListener {
    public static final int REQUERST_PERMISSION_RECORD = 123;
    public static final int REQUERST_PERMISSION_STORAGE = 124;
    private static final String TAG = "TranslateActivity";
    /**
     * Values of mPlayUrlMode: PLAY_URL_SRC marks playback of the question's own audio, and
     * PLAY_URL_TRANS marks playback of the user's recording.
     */
    private static final int PLAY_URL_SRC = 0;
    private static final int PLAY_URL_TRANS = 1;
    /**
     * Directory that postCreate prefixes to each new recording file name.
     */
    private static final String PATH = "/sdcard/MinLan/Record/";
    @BindView(R.id.tv_common_title)
    TextView mTitle;
    @BindView(R.id.toolbar_common_tools)
    Toolbar mToolbar;
    @BindView(R.id.tv_trans_txt)
    TextView mSrcTxt;
    @BindView(R.id.sv_trans_container)
    ScrollView mSrcContainer;
    @BindView(R.id.iv_trans_img)
    ImageView mSrcImg;
    @BindView(R.id.iv_trans_sound)
    ImageView mSrcSound;
    @BindView(R.id.edtTxt_trans_txt)
    ClearableEditText mTransTxt;
    @BindView(R.id.rltLyt_trans_voice)
    RelativeLayout mRltLytTransVoice;
    @BindView(R.id.iv_trans_sound_icon)
    ImageView mTransSoundIcon;
    @BindView(R.id.tv_trans_long)
    TextView mTransLong;
    @BindView(R.id.btn_trans_sound)
    RecordButton mTransSound;
    @BindView(R.id.btn_trans_commit)
    Button mTransCommit;
    private String mQstCon;
    private int mQstId;
    private String mQstName;
    private String mQstTime;
    private int mQstType;
    /**
     * Row id of the untranslated entry, sent back as "id" when the answer is committed.
     */
    private int mId;
    private SharedPreferences mIni;
    private String error;
    private int mPlayUrlMode;//0播放问题链接，1播放录音
    /**
     * Starts as PATH plus a timestamp in postCreate and is replaced by the path that recordEnd
     * reports; it stays null if postCreate never ran.
     */
    private String mFilePath;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        ButterKnife.bind(this);

        // The toolbar's own title is blanked so that only the centred mTitle text shows.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TranslateActivity.this.finish();
            }
        });
        mTitle.setText("翻译");
        // User preferences from which the commit reads "Id" and "Name".
        mIni = Global.getmIniUser(this);
        //接收传过来的列表数据参数
        Bundle bundle = this.getIntent().getExtras();
        // These keys match the extras that UntranslatedActivity.onItemClick puts into the Intent.
        mId = bundle.getInt("id");
        mQstCon = bundle.getString("qstCon");
        mQstId = bundle.getInt("qstId");
        mQstName = bundle.getString("qstName");
        mQstTime = bundle.getString("qstTime");
        mQstType = bundle.getInt("qstType");
        //展示问题
        switch (mQstType) {
            // Type 0 is a text question, type 1 an image whose name is in qstCon, and type 2 a
            // sound; any other value leaves all three views as they are.
            case 0: {
                mSrcTxt.setVisibility(View.VISIBLE);
                mSrcTxt.setText(mQstCon);
                break;
            }
            case 1: {
                mSrcImg.setVisibility(View.VISIBLE);
                // The image URL is the media base from Global followed by qstCon, the same way the
                // sound URL is built when the sound icon is tapped.
                String path_img = Global.getMedia(this) + mQstCon;
                Global.getImageLoader(this).displayImage(path_img, mSrcImg);
                break;
            }
            case 2: {
                // Only the play icon is shown here; the audio is fetched only when the icon is
                // tapped.
                mSrcSound.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
        //判断权限
        if (Build.VERSION.SDK_INT >= 23) {
            int recordPermission = ContextCompat.checkSelfPermission(this, Manifest.permission
                    .RECORD_AUDIO);
            if (recordPermission != PackageManager.PERMISSION_GRANTED) {
                // 没有录音权限，申请录音权限 ,requestCode判断是哪个地址授予权限的标志码
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUERST_PERMISSION_RECORD);
            } else {
                postCreate();
            }
        } else {
            // Below API 23 permissions are granted at install time, so the recorder can be set up
            // right away.
            postCreate();
        }
    }

    private void postCreate() {
        //录音导出路径
        mFilePath = PATH + System.currentTimeMillis() + ".wav";
        AuditRecorderConfiguration configuration = new AuditRecorderConfiguration.Builder().uncompressed
                (true).builder();
        ExtAudioRecorder recorder = new ExtAudioRecorder(configuration);
        recorder.setOutputFile(mFilePath);
        // The button drives the recorder and calls recordEnd when a recording finishes.
        mTransSound.setAudioRecord(recorder);
        mTransSound.setRecordListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
    int[] grantResults) {
        // requestCode和requestPermissions方法中的一致
        if (requestCode == REQUERST_PERMISSION_RECORD) {
            // Only the first result is read because only one permission was requested; if it is
            // refused, no recorder is attached and mFilePath stays null.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//如果允许
                postCreate();
            }
        }
    }

    @OnClick({R.id.iv_trans_sound, R.id.rltLyt_trans_voice, R.id.btn_trans_sound, R.id.btn_trans_commit})
    public void onViewClicked(View view) {
        // The player is a shared instance; passing this to init sends its prepare, complete and
        // error callbacks back to this activity.
        MediaPlayerUtil player = MediaPlayerUtil.getInstance();
        switch (view.getId()) {
            case R.id.iv_trans_sound: {
                // The mode is set before playback starts so that the callbacks update the icon
                // that was tapped.
                mPlayUrlMode = PLAY_URL_SRC;
                player.init(this, 1, 0);
                player.playOnline(Global.getMedia(this) + mQstCon);
                break;
            }
            case R.id.rltLyt_trans_voice: {
                mPlayUrlMode = PLAY_URL_TRANS;
                player.init(this, 0, 0);
                // Plays the latest recording, which recordEnd made visible and whose path it
                // stored in mFilePath.
                player.playLocal(mFilePath);
                break;
            }
            case R.id.btn_trans_commit: {
                //提交翻译
                Map<String, Object> simpleParams = new HashMap<>();
                simpleParams.put("id", mId);
                // A missing user id is sent as -1 and a missing name as an empty string.
                simpleParams.put("userId", mIni.getInt("Id", -1));
                simpleParams.put("userName", mIni.getString("Name", ""));
                // Typed text takes precedence: if the edit box has any text, that text is sent as
                // aswType 0 and an existing recording is ignored.
                if (!mTransTxt.getText().toString().equals("")) {//编辑内容
                    simpleParams.put("aswType", 0);
                    simpleParams.put("answer", mTransTxt.getText().toString());
                    doCommit(simpleParams);
                } else {//录音内容
                    // with no recording yet (or no recorder, when permission was denied) nothing is sent
                    File file = mFilePath == null ? null : new File(mFilePath);
                    if (file == null || !file.exists()) {
                        error = "请先翻译";
                        Global.showToast(this, error);
                        break;
                    }
                    // aswType 1 marks an audio answer; the recorded file goes through UploadUtil
                    // instead of doCommit.
                    simpleParams.put("aswType", 1);
                    new UploadUtil(this, file, UploadUtil.MODE_ANSWER, simpleParams).start();
                }
                break;
            }
        }
    }

    /**
     * Posts a text answer with Retrofit and reports the outcome: code 0 opens a success dialog,
     * any other code shows the server's error text, an HTTP failure shows the response message,
     * and a network failure shows the exception text.
     */
    private void doCommit(Map<String, Object> simpleParams) {
        Log.e(TAG, simpleParams.toString());
        IHttpService httpService = Global.getHttpService();
        Call<SimpleResult> call = httpService.transCommit(simpleParams);
        call.enqueue(new Callback<SimpleResult>() {
            @Override
            public void onResponse(Call<SimpleResult> call, Response<SimpleResult> response) {
                if (response.isSuccessful()) {
                    SimpleResult result = response.body();
                    // Only code 0 counts as accepted.
                    if (result.getCode() == 0) {
                        DialogUtil util = new DialogUtil();
                        // Pressing the dialog's button closes this activity and returns the user
                        // to the list it was opened from.
                        util.create(TranslateActivity.this, "翻译提交成功！", "确定", new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TranslateActivity.this.finish();
                            }
                        }, true).show();

                    } else {
                        Global.showToast(TranslateActivity.this, result.getError());
                    }
                } else {
                    Log.e(TAG, response.message());
                    Global.showToast(TranslateActivity.this, response.message());
                }
            }

            @Override
            public void onFailure(Call<SimpleResult> call, Throwable t) {
                Log.e(TAG, t.toString());
                Global.showToast(TranslateActivity.this, t.toString());
            }
        });
    }

    /**
     * Playback has started preparing, so the icon that was tapped shows its pause image.
     */
    @Override
    public void onMediaPrepare() {
        if (mPlayUrlMode == PLAY_URL_SRC) {
            mSrcSound.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));
        } else {
            mTransSoundIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable
                    .ic_voice_pause));
        }
    }

    @Override
    public void onMediaStart() {
    }

    @Override
    public void onMediaPause() {
    }

    /**
     * Both completion and error put the play image back on the icon chosen by mPlayUrlMode, so it
     * is ready for the next tap.
     */
    @Override
    public void onMediaComplete() {
        if (mPlayUrlMode == PLAY_URL_SRC) {
            mSrcSound.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play));
        } else {
            mTransSoundIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable
                    .ic_voice_play));
        }
    }

    @Override
    public void onMediaError() {
        if (mPlayUrlMode == PLAY_URL_SRC) {
            mSrcSound.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play));
        } else {
            mTransSoundIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable
                    .ic_voice_play));
        }
        Global.showToast(this, "声音播放错误！");
    }

    /**
     * Called by RecordButton when a recording stops; it reveals the playback row and shows the
     * length in whole seconds.
     */
    @Override
    public void recordEnd(float time, String filePath) {
        mRltLytTransVoice.setVisibility(View.VISIBLE);
        // The length is cut, not rounded: 4.7 seconds is shown as 4".
        mTransLong.setText(String.valueOf((int) time) + "\"");
        // The path reported by the button replaces the one built in postCreate, so playback and
        // upload use the file that was actually written.
        mFilePath = filePath;
    }
}
