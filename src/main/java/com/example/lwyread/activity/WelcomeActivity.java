/*
 * Serves as the launch screen: on the first run it stores a device id, then it immediately opens
 * MainActivity and closes itself. The id is the MD5 of the current time in milliseconds and is
 * written with FirstTime set to false, so later launches skip it. The activity also holds a guide
 * pager: image views built from mImgs, one dot per image, and a start button. That pager is only
 * set up by showWelcome, which onCreate does not call. Dot clicks and page changes keep the pager
 * and the disabled "current" dot in step through setCurView and setCurDot.
 */
package com.example.lwyread.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.lwyread.R;
import com.example.lwyread.adapter.ViewPagerAdapter;
import com.example.lwyread.util.MD5Util;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements View.OnClickListener, ViewPager
        .OnPageChangeListener {

    private static final String TAG = "WelcomeActivity";
    private SharedPreferences mIni;
    private int[] mImgs = new int[]{R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3, R
            .drawable.guide_4};
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private List<View> mViews;
    private Button start;
    private ImageView[] mDots;
    /**
     * Index of the dot that is currently disabled, which marks it as the page being shown.
     */
    private int mCurPos;
    private int remain = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        mIni = getSharedPreferences("MinLanguage.ini", Activity.MODE_APPEND);
        boolean firstTime = mIni.getBoolean("FirstTime", true);
        // FirstTime defaults to true, so the id is created only while the key is absent or true,
        // and it is then set to false in the same commit.
        if (firstTime) {
            //只有程序第一次启动才生成唯一id
            String deviceId = MD5Util.getMd5(String.valueOf(System.currentTimeMillis()));
            SharedPreferences.Editor editor = mIni.edit();
            editor.putBoolean("FirstTime", false);
            editor.putString("DeviceId", deviceId);
            Log.e(TAG, deviceId);
            // commit writes synchronously, so the flag and the id are stored before MainActivity
            // starts.
            editor.commit();
        }

        //启动主页
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();

    }

    /**
     * 显示欢迎页面，已废弃
     */
    private void showWelcome() {
        start = (Button) findViewById(R.id.btn_welcome_start);
        start.setOnClickListener(this);
        mViews = new ArrayList<View>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One full-size image view per guide drawable, in mImgs order, becomes one pager page.
        for (int i = 0; i < mImgs.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(params);
            iv.setImageResource(mImgs[i]);
            mViews.add(iv);
        }
        mViewPager = (ViewPager) findViewById(R.id.vp_welcome_imgs);
        mAdapter = new ViewPagerAdapter(mViews);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        //初始化小圆点
        initDots();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.lnrLyt_welcome_dotContainer);
        // Takes the first mImgs.length children of the dot container as dots and tags each with
        // its index, so onClick can read the target page from the tag.
        mDots = new ImageView[mImgs.length];
        for (int i = 0; i < mDots.length; i++) {
            mDots[i] = (ImageView) ll.getChildAt(i);
            mDots[i].setEnabled(true);
            mDots[i].setOnClickListener(this);
            mDots[i].setTag(i);
        }
        mCurPos = 0;
        // Disabled marks the current dot; all the others stay enabled and clickable.
        mDots[mCurPos].setEnabled(false);
    }

    private void setCurView(int position) {
        // Positions outside 0 to mImgs.length - 1 are ignored.
        if (position < 0 || position > mImgs.length - 1) {
            return;
        }

        mViewPager.setCurrentItem(position);
    }

    private void setCurDot(int position) {
        // Returns early when the position is already current, so the same dot is never enabled and
        // disabled in one call.
        if (position < 0 || position > mImgs.length - 1 || mCurPos == position) {
            return;
        }

        // The new dot is disabled before the old one is re-enabled, and only then is mCurPos
        // moved.
        mDots[position].setEnabled(false);
        mDots[mCurPos].setEnabled(true);
        mCurPos = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sets FirstTime to false again before leaving for MainActivity, then finishes.
            case R.id.btn_welcome_start://点击开始体验按钮

                SharedPreferences.Editor editor = mIni.edit();
                editor.putBoolean("FirstTime", false);
                editor.commit();
                Intent intentStart = new Intent(this, MainActivity.class);
                startActivity(intentStart);
                finish();
                break;

            default://底部圆点点击事件
                // Any other view clicked here is a dot whose tag holds its page index.
                int position = (Integer) v.getTag();
                setCurView(position);
                setCurDot(position);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The start button is hidden on every page change and shown again only on index 3, the
        // last of the four guide images.
        start.setVisibility(View.GONE);
        setCurDot(position);
        if (position == 3) {
            start.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
