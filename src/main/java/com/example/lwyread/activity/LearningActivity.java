/*
 * Reads course id, code, name and availability from the intent, then picks its data source once:
 * if data2.dat exists under the course's MMsource folder, sections come from that file, otherwise
 * from Retrofit calls. Each section is shown in a RecyclerView with a header row built from a
 * title and subtitle. The catalogue button opens CatalogueActivity for a result that loads another
 * section; search always goes online. Play-all is delegated to the current adapter, with this
 * activity passed as the PlayerListener so the button text follows playback, and onPause destroys
 * the adapters' players.
 */
package com.example.lwyread.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.example.lwyread.Global;
import com.example.lwyread.Interface.PlayerListener;
import com.example.lwyread.R;
import com.example.lwyread.adapter.LocalPhraseAdapter;
import com.example.lwyread.adapter.OnlinePhraseAdapter;
import com.example.lwyread.bean.LocalPhrase;
import com.example.lwyread.bean.Section;
import com.example.lwyread.util.FileOperator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 学习一个课件的一节: 已下载的课件从 /sdcard/MinLan/Downloads/{cidStr}/MMsource 读取, 否则在线读取.
 * 列表第 0 行是这一节的标题.
 */
public class LearningActivity extends AppCompatActivity implements View.OnClickListener, PlayerListener {
    /**
     * Request code matched in onActivityResult to recognise the catalogue's reply.
     */
    private static final int REQUEST_CATALOGUE = 1;
    /**
     * Sent with every online section request; only page 1 is asked for, so an online section lists
     * at most 100 phrases.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Fixed absolute root; a course's files sit under this plus its cidStr.
     */
    private static final String DOWNLOAD_FOLDER = "/sdcard/MinLan/Downloads/";
    /**
     * Course id from the intent, -1 when the extra is absent; used for online sections, search and
     * the catalogue.
     */
    private int mId;
    private String mCidStr;
    private String mName;
    /**
     * Passed unchanged to whichever phrase adapter is created.
     */
    private boolean mAvailable;
    /**
     * 已下载课件的 MMsource 目录, 在线学习时为 null
     */
    private String mCourseFolder;
    private RecyclerView mList;
    private EditText mSearch;
    private Button mPlayAll;
    /**
     * Play-all tries this adapter first; showOnline sets it to null so an online list plays
     * through mOnlineAdapter.
     */
    private LocalPhraseAdapter mLocalAdapter;
    private OnlinePhraseAdapter mOnlineAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning);
        Intent intent = getIntent();
        mId = intent.getIntExtra("id", -1);
        mCidStr = intent.getStringExtra("cidStr");
        mName = intent.getStringExtra("name");
        mAvailable = intent.getBooleanExtra("available", false);
        // For example cidStr "abc" gives /sdcard/MinLan/Downloads/abc/MMsource.
        File folder = new File(DOWNLOAD_FOLDER + mCidStr + File.separator + "MMsource");
        // The presence of data2.dat alone decides local mode for the whole activity; otherwise
        // mCourseFolder stays null and everything goes online.
        if (new File(folder, "data2.dat").exists()) {
            mCourseFolder = folder.getPath();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.tv_common_title)).setText(mName);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mList = (RecyclerView) findViewById(R.id.rv_learning_phrases);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mSearch = (EditText) findViewById(R.id.edtTxt_learning_search);
        mPlayAll = (Button) findViewById(R.id.btn_learning_playAll);
        mPlayAll.setOnClickListener(this);
        findViewById(R.id.btn_learning_search).setOnClickListener(this);
        findViewById(R.id.btn_learning_catalogue).setOnClickListener(this);

        // On opening, chapter 1 section 1 is shown with the course name as the header title.
        showSection(1, 1, mName, "第1章 第1节");
    }

    /**
     * 显示一节的词语, 标题行在前
     */
    private void showSection(final int chapter, final int section, final String title, final String subTitle) {
        // Local mode: build the list from the downloaded data file.
        if (mCourseFolder != null) {
            try {
                List<LocalPhrase> phrases = new ArrayList<>();
                // The header row has only chinese and foreign set; its chapter and section stay 0.
                LocalPhrase head = new LocalPhrase();
                head.setChinese(title);
                head.setForeign(subTitle);
                phrases.add(head);
                // The whole file is read and parsed again on every section change; choosing
                // chapter 2 section 3 keeps only entries whose chapter is 2 and section is 3.
                String text = FileOperator.read(mCourseFolder + File.separator + "data2.dat");
                for (LocalPhrase one : JSONArray.parseArray(text, LocalPhrase.class)) {
                    if (one.getChapter() == chapter && one.getSection() == section)
                        phrases.add(one);
                }
                mLocalAdapter = new LocalPhraseAdapter(this, phrases, mCourseFolder, mAvailable);
                mList.setAdapter(mLocalAdapter);
            } catch (IOException e) {
                // A read failure only shows a toast; the previously set adapter stays on screen.
                Global.showToast(this, "数据文件不存在或已损坏,请从新下载~");
            }
        } else {
            // Online mode: request page 1 of the chapter and section.
            showOnline(Global.getHttpService().getSection(mId, chapter, section, PAGE_SIZE, 1), title, subTitle);
        }
    }

    /**
     * 在线的一节或搜索结果
     */
    private void showOnline(Call<Section> call, final String title, final String subTitle) {
        // Asynchronous; the list is replaced only when the response arrives.
        call.enqueue(new Callback<Section>() {
            @Override
            public void onResponse(Call<Section> call, Response<Section> response) {
                // Success needs both an HTTP 2xx status and a body code of 0.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    List<Section.OnlinePhrase> phrases = new ArrayList<>();
                    Section.OnlinePhrase head = new Section.OnlinePhrase();
                    head.setChinese(title);
                    head.setForeign(subTitle);
                    phrases.add(head);
                    phrases.addAll(Arrays.asList(response.body().getData()));
                    // Dropping the local adapter makes play-all use the online list now on screen.
                    mLocalAdapter = null;
                    mOnlineAdapter = new OnlinePhraseAdapter(LearningActivity.this, phrases, mCidStr, mAvailable);
                    mList.setAdapter(mOnlineAdapter);
                } else {
                    // With HTTP success but a nonzero code the server's error text is shown,
                    // otherwise the HTTP status message.
                    Global.showToast(LearningActivity.this, response.isSuccessful() ? response.body().getError() : response.message());
                }
            }

            @Override
            public void onFailure(Call<Section> call, Throwable t) {
                Global.showToast(LearningActivity.this, "网络错误");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_learning_catalogue:
                Intent intent = new Intent(this, CatalogueActivity.class);
                intent.putExtra("courseFolder", mCourseFolder);
                // mode is 0 when a local course folder exists and 1 otherwise, in which case
                // courseFolder is sent as null.
                intent.putExtra("mode", mCourseFolder != null ? 0 : 1);
                intent.putExtra("name", mName);
                intent.putExtra("id", mId);
                startActivityForResult(intent, REQUEST_CATALOGUE);
                break;
            case R.id.btn_learning_playAll:
                try {
                    // The local adapter wins when both exist; passing this activity lets the media
                    // callbacks below update the button.
                    if (mLocalAdapter != null)
                        mLocalAdapter.playAll(this);
                    else if (mOnlineAdapter != null)
                        mOnlineAdapter.playAll(this);
                } catch (IOException e) {
                    // An IOException from either adapter's playAll becomes a failure toast.
                    Global.showToast(this, "播放失败");
                }
                break;
            case R.id.btn_learning_search:
                // Trimmed, so input of only spaces counts as empty.
                String word = mSearch.getText().toString().trim();
                if (word.isEmpty()) {
                    Global.showToast(this, "请输入要搜索的词语");
                } else {
                    // Search is online even for a downloaded course; the header reads "搜索: " plus
                    // the word, with the course name below.
                    showOnline(Global.getHttpService().doOnlineSearch(mId, word), "搜索: " + word, mName);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CATALOGUE && resultCode == RESULT_OK) {
            // Chapter and section arrive as long extras and are narrowed to int; missing ones
            // default to chapter 1, section 1.
            showSection((int) data.getLongExtra("chapter", 1), (int) data.getLongExtra("section", 1),
                    data.getStringExtra("title"), data.getStringExtra("subTitle"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both adapters are checked because a local and an online adapter can both exist after
        // switching sources.
        if (mLocalAdapter != null)
            mLocalAdapter.destroyPlayer();
        if (mOnlineAdapter != null)
            mOnlineAdapter.destroyPlayer();
    }

    @Override
    public void onMediaPrepare() {
        // Shows the playing state as soon as a track is being prepared.
        mPlayAll.setText("播放中...");
    }

    @Override
    public void onMediaStart() {
    }

    @Override
    public void onMediaPause() {
    }

    @Override
    public void onMediaComplete() {
        // Restores the button text after playback ends.
        mPlayAll.setText("全部播放");
    }

    @Override
    public void onMediaError() {
        // An error resets the button the same way as completion and adds a toast.
        mPlayAll.setText("全部播放");
        Global.showToast(this, "播放失败");
    }
}
