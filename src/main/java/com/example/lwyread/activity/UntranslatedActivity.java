/*
 * Shows a paged list of the current user's untranslated items, ten per page, using XListView's
 * pull-to-refresh and load-more. Each page is requested through IHttpService and appended to
 * mData, which the adapter displays. A refresh resets to page 1 and clears the list first. A
 * broadcast with action "action.refreshUntranslate" triggers the same refresh; the receiver is
 * registered in onCreate and unregistered in onDestroy. Tapping a row opens TranslateActivity with
 * the extras that activity reads in onCreate.
 */
package com.example.lwyread.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.R;
import com.example.lwyread.adapter.UntranslatedAdapter;
import com.example.lwyread.bean.Untranslated;
import com.example.lwyread.view.XListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UntranslatedActivity extends AppCompatActivity implements XListView
        .IXListViewListener, AdapterView.OnItemClickListener {
    private static final String TAG = "UntranslatedActivity";
    SharedPreferences mIni;
    /**
     * Page size sent with every request; mPageNum is the last page asked for, starting at 1.
     */
    int mPageSize = 10;
    int mPageNum = 1;
    private Toolbar mToolbar;
    private TextView mTitle;
    private UntranslatedAdapter mAdapter;
    private List<Untranslated.Data> mData;
    private XListView mXListView;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_untranslated);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_common_tools);
        mToolbar.setTitle("");
        mTitle = (TextView) findViewById(R.id.tv_common_title);
        mTitle.setText("未翻译列表");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_chevron_left);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UntranslatedActivity.this.finish();
            }
        });
        mIni = Global.getmIniUser(this);
        mData = new ArrayList<>();
        mAdapter = new UntranslatedAdapter(mData, this);
        mXListView = (XListView) findViewById(R.id.xlv_untrans_all);
        mXListView.setAdapter(mAdapter);
        mXListView.setPullRefreshEnable(true);
        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshUntranslate");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any matching broadcast, for example one sent after an answer is submitted
                // elsewhere, reloads the list from page 1.
                if (intent.getAction().equals("action.refreshUntranslate"))
                    UntranslatedActivity.this.onRefresh();
            }
        };
        registerReceiver(mReceiver, intentFilter);
        initData(1);
    }

    /**
     * pageNum is captured as final so that the callback knows which page to roll back if the
     * request fails.
     */
    private void initData(final int pageNum) {
        IHttpService httpService = Global.getHttpService();
        Call<Untranslated> call = httpService.getUntranslated(mIni.getInt("Id", -1), mPageSize, pageNum);
        call.enqueue(new Callback<Untranslated>() {
            @Override
            public void onResponse(Call<Untranslated> call, Response<Untranslated> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        Untranslated.Data[] data = response.body().getData();
                        // New rows are appended, not replaced, so a load-more adds to what is
                        // shown; a refresh depends on onRefresh clearing mData first.
                        for (int i = 0; i < data.length; i++) {
                            mData.add(data[i]);
                        }
                        // Both indicators are stopped, because the same request serves both
                        // refresh and load-more.
                        mXListView.stopRefresh();
                        mXListView.stopLoadMore();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The server refused the page, so the page number is rolled back just like
                        // on a network failure.
                        pageFailed(pageNum, response.body().getError().toString());
                    }
                } else {
                    pageFailed(pageNum, response.message());
                }
            }

            @Override
            public void onFailure(Call<Untranslated> call, Throwable t) {
                pageFailed(pageNum, t.toString());
            }
        });
    }

    /**
     * A refused or failed page stops both indicators and is taken back from mPageNum, so that the
     * next load more asks for it again.
     */
    private void pageFailed(int pageNum, String message) {
        // For example, a failed load-more of page 3 sets mPageNum back to 2, so the next load-more
        // asks for 3 again; a failed refresh of page 1 sets it to 0, so the next load-more asks
        // for 1.
        mPageNum = pageNum - 1;
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
        Global.showToast(getApplicationContext(), message);
    }

    @Override
    public void onRefresh() {
        // The list is emptied and redrawn before the request, so old rows disappear at once, even
        // if the reload then fails.
        mPageNum = 1;
        mData.clear();
        mAdapter.notifyDataSetChanged();
        initData(mPageNum);
    }

    @Override
    public void onLoadMore() {
        // Advances first, then requests; pageFailed undoes the step if the page does not arrive.
        mPageNum++;
        initData(mPageNum);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration in onCreate, so the receiver does not
        // outlive the activity.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //传递翻译activity所需参数
        Untranslated.Data data = mData.get(position - 1);
        Intent intent = new Intent(this, TranslateActivity.class);
        intent.putExtra("id", data.getId());
        intent.putExtra("qstCon", data.getQstCon());
        intent.putExtra("qstId", data.getQstId());
        intent.putExtra("qstName", data.getQstName());
        intent.putExtra("qstTime", data.getQstTime());
        intent.putExtra("qstType", data.getQstType());
        startActivity(intent);
    }
}
