/*
 * Shows the signed-in user's saved words in a pull-to-refresh, load-more list, fetched from the
 * favorites web service 20 at a time. onCreate wires the list listener and requests page 1;
 * onRefresh restarts from page 1 with an empty list, and onLoadMore asks for the next page. Each
 * successful reply appends to mData, on which the adapter is built once and then told to redraw.
 * mPage is shared between the listener calls and the response callbacks.
 */
package com.example.lwyread.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.Global;
import com.example.lwyread.Interface.IHttpService;
import com.example.lwyread.R;
import com.example.lwyread.adapter.FavoriteAdapter;
import com.example.lwyread.bean.Favorites;
import com.example.lwyread.view.XListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteActivity extends AppCompatActivity implements XListView.IXListViewListener {
    private static final String TAG = "FavoriteActivity";
    @BindView(R.id.tv_common_title) TextView mTitle;
    @BindView(R.id.iv_common_sth_left) ImageView mBack;
    @BindView(R.id.xlv_favorite_all) XListView mXListView;
    @BindView(R.id.toolbar_common_tools) Toolbar mToolbar;
    /**
     * The page last requested; it starts at 1 and is rolled back when a request fails.
     */
    private int mPage = 1;
    private int mPageSize = 20;
    private FavoriteAdapter adapter = null;
    /**
     * The backing list shared with FavoriteAdapter; replies append to it and a refresh clears it.
     */
    private List<Favorites.Phrase> mData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        ButterKnife.bind(this);

        mTitle.setText("我的单词本");
        mBack.setVisibility(View.VISIBLE);
        mBack.setImageResource(R.drawable.ic_chevron_left);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mData = new ArrayList<>();

        mXListView.setPullLoadEnable(true);
        mXListView.setXListViewListener(this);

        getData(mPage, mPageSize);
    }

    /**
     * 异步获取收藏的单词数据并呈现数据
     */
    private void getData(final int page, int pageSize){
        // The user id comes from stored login data; -1 means nobody is signed in, and then no
        // request is made.
        int uid = Global.getmIniUser(FavoriteActivity.this).getInt("Id", -1);

        if(uid != -1){
            final IHttpService service = Global.getHttpService();

            // The request sends mPage, which equals page here because every caller passes mPage.
            Call<Favorites> call = service.getFavorites(uid, mPage, mPageSize);

            call.enqueue(new Callback<Favorites>() {
                @Override
                public void onResponse(Call<Favorites> call, Response<Favorites> response) {
                    if(response.isSuccessful()){

                        Favorites favorites = response.body();

                        int code = favorites.getCode();

                        if (code == 0){
                            Favorites.Phrase[] phrases = favorites.getData();

                            /**
                             * 将单词列表添加到数据集合中
                             */
                            for(int i = 0; i < phrases.length; i++){
                                mData.add(phrases[i]);
                            }

                            // Both are stopped because either a refresh or a load-more may have
                            // started this request.
                            mXListView.stopLoadMore();
                            mXListView.stopRefresh();

                            // The adapter is created on the first successful reply only; later
                            // replies just notify it, since it holds the same mData list.
                            if (adapter == null) {
                                adapter = new FavoriteAdapter(FavoriteActivity.this, mData);
                                mXListView.setAdapter(adapter);
                            }

                            adapter.notifyDataSetChanged();
                        }else {
                            // A non-zero code, like an HTTP error below, is routed through
                            // onFailure so that the page rollback and the toast happen in one
                            // place.
                            onFailure(call, new Throwable(favorites.getError()));
                        }
                    }else {
                        onFailure(call, new Throwable(response.message()));
                    }
                }

                @Override
                public void onFailure(Call<Favorites> call, Throwable t) {
                    // the failed page is asked for again by the next load-more
                    mPage = page - 1;
                    // For example, a load-more from page 2 to page 3 that fails sets mPage back to
                    // 2, so the next load-more asks for page 3 again; a failed refresh sets mPage
                    // to 0, so the next load-more asks for page 1.
                    mXListView.stopLoadMore();
                    mXListView.stopRefresh();
                    Global.showToast(FavoriteActivity.this, t.getMessage());
                }
            });
        }else {
            Global.showToast(this, "请先登录！");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onRefresh() {
        // Emptying the list and notifying at once clears the screen before page 1 arrives.
        mPage = 1;
        mData.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        getData(mPage, mPageSize);
    }

    @Override
    public void onLoadMore() {
        // The page advances before the request is sent; a failed request takes it back.
        mPage++;

        getData(mPage, mPageSize);
    }
}
