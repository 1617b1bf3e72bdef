/*
 * Main screen with a bottom FragmentTabHost of three tabs: courseware list, online translation and
 * settings. The arrays mFragments, mIconUnfocused, mIconFocused, mTitles and mTabId are indexed by
 * tab position and must keep the same length and order. initTabs builds each indicator with
 * getTabItemView. onTabChanged maps the tab id back to its index, greys every tab and highlights
 * the current one. Back sends the user to the home screen instead of closing the activity.
 */
package com.example.lwyread.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.fragment.CourseListFragment;
import com.example.lwyread.fragment.OnlineFragment;
import com.example.lwyread.fragment.SettingFragment;

public class MainActivity extends AppCompatActivity implements FragmentTabHost.OnTabChangeListener{
    private static final String TAG = "MainActivity";

    /**
     * Position i in this array and in the arrays below describes tab i; adding a tab means
     * appending to all five arrays.
     */
    private Class[] mFragments = new Class[]{ // Fragment
            CourseListFragment.class,
            OnlineFragment.class,
            SettingFragment.class
    };
    private int[] mIconUnfocused = new int[]{ // 图标
            R.drawable.ic_tab_home_normal,
            R.drawable.ic_tab_online_normal,
            R.drawable.ic_tab_account_normal
    };
    private int[] mIconFocused = new int[]{ // 图标
            R.drawable.ic_tab_home_pressed,
            R.drawable.ic_tab_online_pressed,
            R.drawable.ic_tab_account_pressed
    };
    private String[] mTitles = new String[]{"我的课件", "在线翻译", "设置"};
    private String[] mTabId = new String[]{"mine", "online", "setting"};

    private SharedPreferences mIni;

    public final static int REQUERST_PERMISSION_RECORD = 123;
    public final static int REQUERST_PERMISSION_STORAGE = 124;
    private LayoutInflater mLayoutInflater; // Activity布局管理器
    private FragmentTabHost mTabHost;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mLayoutInflater = getLayoutInflater();
        //Toolbar
        mToolbar=(Toolbar)findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);

        initTabs();

    }

    private void initTabs(){
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; each tab's fragment is shown inside
        // frmLyt_main_realcontainer.
        mTabHost.setup(this,getSupportFragmentManager(), R.id.frmLyt_main_realcontainer);
        for(int i=0; i<mTitles.length; i++){
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTabId[i]);
            tabSpec.setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec,mFragments[i],null);
        }
        // The listener is attached before switching to tab 1, so onTabChanged runs for that change
        // and highlights the translation tab.
        mTabHost.setOnTabChangedListener(this);
        //默认选中在线翻译
        mTabHost.setCurrentTab(1);
    }

    // 获取TabItem的view
    public View getTabItemView(int pos){
        // Each indicator starts with its unfocused icon; onTabChanged applies the focused icon and
        // the highlight color.
        View view = mLayoutInflater.inflate(R.layout.tab_item,null);
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_tabItem_icon);
        imageView.setImageResource(mIconUnfocused[pos]);
        TextView textView = (TextView)view.findViewById(R.id.tv_tabItem_title);
        textView.setText(mTitles[pos]);
        return view;
    }
    //返回tabId对应的选项卡数组索引
    private int getPosInTabIds(String tabId){
        // Linear scan returning the first index whose id equals tabId, or -1 when none matches.
        int pos=-1;
        final int length=mTabId.length;
        for(int i=0;i<length;i++){
            if(mTabId[i].equals(tabId))
            {
                pos=i;
                break;
            }
        }
        return pos;
    }
    @Override
    public void onTabChanged(String tabId) { // 用来更新TabItem中的view状态
        int pos=getPosInTabIds(tabId);
        if(pos==-1)
        {
            Global.showToast(this,"发生未知错误");
            return;
        }
        // Every tab is reset first so that only the current tab keeps the focused icon and colour.
        clearAllTabState();

        View view = mTabHost.getCurrentTabView(); // 获取当前的Tab的view
        TextView textView = (TextView)view.findViewById(R.id.tv_tabItem_title);
        textView.setTextColor(Color.parseColor("#1195db"));

        ImageView imageView = (ImageView)view.findViewById(R.id.iv_tabItem_icon);
        imageView.setImageResource(mIconFocused[pos]);
    }
    /**
     * 清除所有Tab的选中状态
     */
    private void clearAllTabState(){
        // Uses the number of ids as the tab count, relying on initTabs having added one tab per
        // id.
        int count=mTabId.length;
        for(int i=0; i<count;i++){
            View view=mTabHost.getTabWidget().getChildTabViewAt(i);
            TextView textView=(TextView)view.findViewById(R.id.tv_tabItem_title);
            textView.setTextColor(Color.GRAY);
            ImageView imageView=(ImageView)view.findViewById(R.id.iv_tabItem_icon);
            imageView.setImageResource(mIconUnfocused[i]);
        }
    }

    @Override
    public void onBackPressed() {
        // Starting the home launcher sends the app to the background while this activity stays in
        // its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
