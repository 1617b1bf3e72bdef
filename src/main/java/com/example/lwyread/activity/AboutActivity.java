/*
 * Shows a screen with a back-arrow toolbar and the installed version name. ButterKnife fills the
 * view fields, the toolbar becomes the action bar, and the version is read from the package
 * manager under the app's own package name.
 */
package com.example.lwyread.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.R;

/**
 * 关于页面: 应用名称与版本
 */
public class AboutActivity extends AppCompatActivity {
    @BindView(R.id.toolbar_common_tools) Toolbar mToolbar;
    @BindView(R.id.tv_common_title) TextView mTitle;
    @BindView(R.id.tv_about_version) TextView mVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView so the three annotated fields are found in the inflated
        // layout before they are used below.
        ButterKnife.bind(this);

        // Cleared before setSupportActionBar so the action bar's own title stays blank and only
        // mTitle shows text.
        mToolbar.setTitle("");
        mTitle.setText("关于");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // Flag 0 asks for no extra package details; only versionName is needed.
            mVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the version view keeps whatever text the layout gives it.
            e.printStackTrace();
        }
    }
}
