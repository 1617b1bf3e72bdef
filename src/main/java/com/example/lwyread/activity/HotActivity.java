/*
 * Binds its views with ButterKnife, turns the toolbar into the action bar with a back arrow that
 * finishes the activity, then loads one address from the starting intent into a WebView whose
 * client keeps navigation inside the app.
 */
package com.example.lwyread.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.R;

/**
 * 活动(广告)页面: 显示 extra "link" 指向的网页
 */
public class HotActivity extends AppCompatActivity {
    @BindView(R.id.tv_common_title) TextView mTitle;
    @BindView(R.id.toolbar_common_tools) Toolbar mToolbar;
    @BindView(R.id.wv_hot_activity) WebView mWvHot;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot);
        // Must come after setContentView so the bound fields are filled before the toolbar and
        // WebView are used.
        ButterKnife.bind(this);

        // Cleared before setSupportActionBar so only mTitle shows a title.
        mToolbar.setTitle("");
        mTitle.setText("活动");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 页面内的跳转仍在本页打开
        mWvHot.setWebViewClient(new WebViewClient());
        // The address is read once at creation; showing another page needs a new intent.
        mWvHot.loadUrl(getIntent().getStringExtra("link"));
    }
}
