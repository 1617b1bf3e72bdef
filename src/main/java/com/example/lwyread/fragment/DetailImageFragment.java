/*
 * Builds the course detail screen: it embeds a DetailTableFragment given the same arguments, then
 * asks the HTTP service for the detail of the course whose int argument is "id" and loads the
 * returned data string as a URL in the WebView. The progress bar stays visible until the page
 * finishes loading or the request fails; a failed call, a non-success response or a non-zero code
 * shows a toast instead.
 */
package com.example.lwyread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.example.lwyread.Global;
import com.example.lwyread.R;
import com.example.lwyread.bean.CourseDetail;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 课件详情: 上方为课件信息表(DetailTableFragment), 下方为服务器给出的详情页面
 */
public class DetailImageFragment extends Fragment {
    @BindView(R.id.web_course_detail)
    WebView mWebDetail;
    @BindView(R.id.pb_course_detail)
    ProgressBar mProgress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail, container, false);
        ButterKnife.bind(this, view);

        DetailTableFragment table = new DetailTableFragment();
        // Passing the same Bundle gives the table fragment the same "id" and any other arguments.
        table.setArguments(getArguments());
        getChildFragmentManager().beginTransaction().replace(R.id.frmLyt_detail_table, table).commit();

        // Hides the spinner once the WebView reports that the page finished.
        mWebDetail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
            }
        });
        Global.getHttpService().getCourseDetail(getArguments().getInt("id")).enqueue(new Callback<CourseDetail>() {
            @Override
            public void onResponse(Call<CourseDetail> call, Response<CourseDetail> response) {
                // The body is read only after isSuccessful, and a code of 0 counts as success; any
                // other code goes to the failure branch.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    mWebDetail.loadUrl(response.body().getData());
                } else {
                    mProgress.setVisibility(View.GONE);
                    Global.showToast(getContext(), "获取课件详情失败");
                }
            }

            @Override
            public void onFailure(Call<CourseDetail> call, Throwable t) {
                mProgress.setVisibility(View.GONE);
                Global.showToast(getContext(), "网络错误");
            }
        });
        return view;
    }
}
