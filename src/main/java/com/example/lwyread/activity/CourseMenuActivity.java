/*
 * Hosts one course-related fragment, chosen by the mode extra: a detail image, a download page, an
 * activation page or a purchase page. onCreate sets up the toolbar, copies the needed extras into
 * a Bundle, and commits a single replace into the container. Activity results received here are
 * passed on to whichever fragment sits in that container.
 */
package com.example.lwyread.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.R;
import com.example.lwyread.fragment.CourseActiveFragment;
import com.example.lwyread.fragment.DLFragment;
import com.example.lwyread.fragment.DetailImageFragment;
import com.example.lwyread.fragment.PurchaseFragment;

public class CourseMenuActivity extends AppCompatActivity {
    /**
     * These are the values of the "mode" extra, and each one selects a single fragment in
     * onCreate.
     */
    public static final int DETAIL_IMAGE = 1;
    public static final int DOWNLOAD = 3;
    public static final int PURCHASE = 4;
    public static final int ACTIVE = 5;
    @BindView(R.id.toolbar_common_tools) Toolbar mToolbar;
    @BindView(R.id.frmLyt_menuCourse_container) FrameLayout mFrmLytDetailContainer;
    @BindView(R.id.tv_common_title) TextView mTitle;
    private FragmentManager mManager;
    private FragmentTransaction mTransaction;
    private String mCID;
    private boolean mFree;
    private int mPrice;
    private int mFragmentId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the content is set so the zoom animation plays as this screen opens.
        overridePendingTransition(R.anim.activity_zoom_enter, R.anim.activity_zoom_out);
        setContentView(R.layout.activity_course_menu);

        ButterKnife.bind(this);

        /**
         * 初始化toolbar,并按照toolbar及其相关设置
         */
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * 初始化fragment管理器和开启事务
         */
        mManager = getSupportFragmentManager();
        // One transaction is opened here and committed at the end of onCreate.
        mTransaction = mManager.beginTransaction();

        /**
         * 获取intent中的数据,判断当前显示Fragment
         */
        Intent intent = getIntent();
        int mode = intent.getIntExtra("mode", -1);
        int id = intent.getIntExtra("id", -1);
        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        mCID = intent.getStringExtra("cidStr");
        mFree = intent.getBooleanExtra("free", false);
        mPrice = intent.getIntExtra("price", -1);
        // Stays null when mode matches none of the four constants.
        Fragment fragment = null;

        /**
         * 往bundle数据包中传入数据
         */
        Bundle bundle = new Bundle();
        // Every fragment gets the course id; the other keys depend on the mode.
        bundle.putInt("id", id);

        // Each branch sets the toolbar title and adds the extras its fragment reads.
        if(mode == DETAIL_IMAGE){
            mTitle.setText(R.string.courseDetail);

            fragment = new DetailImageFragment();
        }else if(mode == DOWNLOAD){
            mTitle.setText("课件下载");

            fragment = new DLFragment();
            bundle.putString("url",url);
            bundle.putString("name", name);
            bundle.putString("cidStr", mCID);
            bundle.putBoolean("free", mFree);
        }else if(mode == ACTIVE){
            mTitle.setText("课件激活");

            fragment = new CourseActiveFragment();

            bundle.putString("name", name);
        }else if (mode == PURCHASE){
            mTitle.setText("课件购买");

            fragment = new PurchaseFragment();
            bundle.putString("name", name);
            // The price is read again from the intent with a default of 0, so an absent extra
            // gives 0 here while mPrice holds -1.
            bundle.putInt("price", intent.getIntExtra("price", 0));
        }

        if(fragment != null) {
            fragment.setArguments(bundle);

            mFragmentId = fragment.getId();
        }

        mTransaction.replace(R.id.frmLyt_menuCourse_container, fragment);
        mTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the request code, result code and data to the fragment currently shown in the
        // container, so that fragment sees the result.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frmLyt_menuCourse_container);
        fragment.onActivityResult(requestCode, resultCode, data);
    }
}
