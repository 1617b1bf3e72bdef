/*
 * Shows a course's table of contents as an expandable list and returns the picked chapter and
 * section to the caller as an activity result. onCreate reads the intent and uses the mode extra
 * to fill two maps, either from a local data file (initData) or from the catalogue web service
 * (initOnLineData). Both paths then call postInit, which builds the CatalogueAdapter over those
 * maps and wires the click handlers. Entries with section 0 become group headers, and all others
 * become children of their chapter. The maps must be complete before postInit runs, because the
 * adapter is built from them once.
 */
package com.example.lwyread.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.R;
import com.example.lwyread.adapter.CatalogueAdapter;
import com.example.lwyread.bean.Catalogue;
import com.example.lwyread.bean.ChapterInfo;
import com.example.lwyread.util.FileOperator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CatalogueActivity extends AppCompatActivity{
    private static final String TAG = "CatalogueActivity";
    private Toolbar mToolbar;
    private TextView mTitle;
    private ExpandableListView mList;
    /**
     * Maps a chapter number to a map of section number to display text; each inner map is created
     * by that chapter's section-0 entry.
     */
    private Map<Integer, Map<Integer, String>> mItems = new HashMap<>();
    /**
     * Maps a chapter number to its group header text, the name and Chinese title joined by a
     * space.
     */
    private Map<Integer, String> mGroupName = new HashMap<>();
    private CatalogueAdapter mAdapter;
    private String mCourseFolder;
    private List<ChapterInfo> mChapterInfos;
    /**
     * 0 means a downloaded course read from mCourseFolder; any other value, including the -1
     * default when the extra is absent, loads the catalogue online.
     */
    private int mLearningMode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogue);

        /**
         * 获得传递过来的学习文件夹路径
         */
        Intent intent = getIntent();
        mCourseFolder = intent.getStringExtra("courseFolder");

        mLearningMode = intent.getIntExtra("mode", -1);

        /**
         * 初始化控件
         */
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText(getIntent().getStringExtra("name"));

        mToolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);

        mToolbar.setTitle("");

        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);

        setSupportActionBar(mToolbar);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mList = (ExpandableListView) findViewById(R.id.lv_catalogue_groups);

        /**
         * 由mLearningMode判断是线上课还是已下载课
         */
        if (mLearningMode == 0)
            initData();
        else
            initOnLineData();
    }

    /**
     * 初始化线上课目录的数据
     */
    private void initOnLineData(){
        // Both maps are cleared first so a repeat call does not mix in stale entries; the request
        // then runs asynchronously and fills them in its callback.
        mItems.clear();
        mGroupName.clear();

        IHttpService service = Global.getHttpService();
        // The course id comes from the "id" extra, and -1 is sent when it is missing.
        Call<Catalogue> call = service.getCatalogue(getIntent().getIntExtra("id", -1));

        call.enqueue(new Callback<Catalogue>() {
            @Override
            public void onResponse(Call<Catalogue> call, Response<Catalogue> response) {
                // Only an HTTP success whose body code is 0 builds the list; other replies leave
                // it empty without a message, and onFailure's toast covers calls that fail
                // outright.
                if(response.isSuccessful()){
                    Catalogue catalogue = response.body();
                    if(catalogue.getCode() == 0){
                        Catalogue.CatalogueData[] datas = catalogue.getData();

                        for (int i = 0; i < datas.length; i++){
                            Catalogue.CatalogueData one = datas[i];

                            // A section entry must follow its chapter's section-0 entry, because
                            // tmp is the map that entry created; for example, chapter 2 section 0
                            // creates group 2, and a later chapter 2 section 3 adds child 3 to it.
                            if (one.getSection() == 0){
                                mItems.put(one.getChapter(), new HashMap<Integer, String>());
                                mGroupName.put(one.getChapter(), one.getName() + " " + one.getChinese());
                            }else {
                                Map<Integer, String> tmp = mItems.get(one.getChapter());
                                tmp.put(one.getSection(), one.getName() + " " + one.getChinese());
                                mItems.put(one.getChapter(), tmp);
                            }
                        }

                        // Retrofit delivers callbacks on the Android main thread, so the list can
                        // be set up directly here.
                        postInit();
                    }
                }
            }

            @Override
            public void onFailure(Call<Catalogue> call, Throwable t) {
                Global.showToast(CatalogueActivity.this, "网络错误");
            }
        });

    }

    /**
     * 用已准备好的目录数据初始化列表
     */
    private void postInit(){
        // The adapter is built only after both maps are filled, and it also receives the learning
        // mode.
        mAdapter = new CatalogueAdapter(CatalogueActivity.this, mGroupName, mItems, mLearningMode);
        mList.setAdapter(mAdapter);

        // Every group starts expanded so all sections are visible.
        for(int i = 0; i < mAdapter.getGroupCount(); i++){
            mList.expandGroup(i);
        }

        /**
         * 单章切换,点击标题直接可以跳转到第一节
         */
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Picking a chapter header selects its first section, child position 0, and returns
            // the same four extras as a child click; returning true consumes the click so the
            // group does not collapse.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Intent intent = new Intent();

                intent.putExtra("chapter", mAdapter.getGroupId(groupPosition));
                intent.putExtra("section", mAdapter.getChildId(groupPosition, 0));
                intent.putExtra("title", mAdapter.getGroup(groupPosition).toString());
                intent.putExtra("subTitle", mAdapter.getChild(groupPosition, 0).toString());

                setResult(RESULT_OK, intent);

                finish();
                return true;
            }
        });

        // Hides the expand arrow, since groups stay open because header clicks are consumed.
        mList.setGroupIndicator(null);
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // chapter and section carry the adapter's ids, and title and subTitle carry the
                // toString of its group and child objects; the caller reads them from the
                // RESULT_OK intent.
                Intent intent = new Intent();

                intent.putExtra("chapter", mAdapter.getGroupId(groupPosition));
                intent.putExtra("section", mAdapter.getChildId(groupPosition, childPosition));
                intent.putExtra("title", mAdapter.getGroup(groupPosition).toString());
                intent.putExtra("subTitle", mAdapter.getChild(groupPosition, childPosition).toString());

                setResult(RESULT_OK, intent);

                finish();
                return true;
            }
        });
    }

    /**
     * 初始化课本目录数据
     */
    private void initData(){
        /**
         * 先清空映射集合,防止重复初始化重复添加数据
         */
        mItems.clear();

        try{
            // Reads data1.dat from the course folder; a missing file raises IOException, which is
            // caught below.
            String oldStr = FileOperator.read(mCourseFolder + File.separator + "data1.dat");
            // Cuts off everything after the last ']' so only the JSON array is parsed; for
            // example, '[{...}]abc' becomes '[{...}]'.
            String newStr = oldStr.substring(0, oldStr.lastIndexOf("]") + 1);
            mChapterInfos = JSONArray.parseArray(newStr, ChapterInfo.class);

            int size = mChapterInfos.size();

            for (int i = 0; i < size; i++){
                ChapterInfo info = mChapterInfos.get(i);

                // Uses the same grouping rule as the online path: section 0 opens a chapter, and
                // later sections need that chapter to be present already.
                if (info.getSection() == 0){
                    mItems.put(info.getChapter(), new HashMap<Integer, String>());
                    mGroupName.put(info.getChapter(), info.getName() + " " + info.getChinese());
                }else {
                    Map<Integer, String> tmp = mItems.get(info.getChapter());
                    tmp.put(info.getSection(), info.getName() + " " + info.getChinese());
                    mItems.put(info.getChapter(), tmp);
                }
            }

            postInit();
        }catch (IOException | RuntimeException e){
            // a damaged file reads but does not parse (null or a JSON error), and says the same
            Global.showToast(CatalogueActivity.this, "数据文件不存在或已损坏,请从新下载~");
        }

    }

    @Override
    public void onBackPressed() {
        // Back neither finishes this screen nor sets a result; it sends the user to the home
        // screen in a new task and leaves this activity in place.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
