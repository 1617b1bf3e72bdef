/*
 * Shows either the history or the unread-message fragment below a toolbar with a back arrow,
 * chosen by the int extra "item" of the starting intent. MENU_HISTORY and MENU_MESSAGE are the two
 * recognised values, and each sets both the title and the fragment. The chosen fragment is placed
 * into frmLyt_menuOnline_container by a replace transaction.
 */
package com.example.lwyread.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lwyread.R;
import com.example.lwyread.db.History;
import com.example.lwyread.fragment.HistoryFragment;
import com.example.lwyread.fragment.MessageFragment;

import java.util.List;

public class OnlineMenuActivity extends AppCompatActivity {
    public final static int MENU_HISTORY=0x00;//历史记录
    public final static int MENU_MESSAGE=0x01;//消息
    private static final String TAG = "OnlineMenuActivity";
    private Toolbar mToolbar;
    private ListView mListView;
    private int    mMenuItem;//选中的菜单项
    private Fragment mFragment;
    private TextView mTitle;

    private List<History> mData;//历史记录列表

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_menu);
        initView();
    }

    private void initView(){
        // A missing extra yields -1, which matches neither menu constant.
        mMenuItem=getIntent().getIntExtra("item",-1);
        mToolbar=(Toolbar)findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");
        mTitle=(TextView)findViewById(R.id.tv_common_title);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationContentDescription("返回");
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow finishes with RESULT_CANCELED and no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mMenuItem==MENU_HISTORY)
        {
            mTitle.setText("历史记录");
            mFragment=new HistoryFragment();

        }
        else if(mMenuItem==MENU_MESSAGE)
        {
            mTitle.setText("未读消息");
            mFragment=new MessageFragment();
        }

        // replace removes any fragment already in the container before adding the chosen one.
        ft.replace(R.id.frmLyt_menuOnline_container,mFragment);
        ft.commit();
    }
}
