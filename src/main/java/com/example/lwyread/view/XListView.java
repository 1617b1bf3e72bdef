/*
 * Adds a text header for pull-to-refresh and a tappable text footer for loading more to a
 * ListView. onTouchEvent updates the header hint while the list is pulled down from the top, and
 * calls onRefresh when it is released more than 60 dp below the start. Tapping the footer calls
 * onLoadMore. mRefreshing and mLoading block repeat calls until the owner calls stopRefresh or
 * stopLoadMore, and the footer stays hidden until setPullLoadEnable(true).
 */
package com.example.lwyread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头部和"加载更多"底部的 ListView. 头部占第 0 行, 所以数据项的位置从 1 开始.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final String HINT_PULL = "下拉刷新";
    private static final String HINT_RELEASE = "松开刷新";
    private static final String HINT_LOAD = "点击加载更多";
    private TextView mHeader;
    private TextView mFooter;
    private IXListViewListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * The Y of the last down event, or -1 between gestures, so a move without a down is ignored.
     */
    private float mDownY = -1;
    private final float mThreshold;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels, for example 180 px at density 3.
        mThreshold = 60 * getResources().getDisplayMetrics().density;
        mHeader = hintView(context, HINT_PULL);
        // Passing false keeps the header from being a selectable list item.
        addHeaderView(mHeader, null, false);
        mFooter = hintView(context, HINT_LOAD);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a load is running or when no listener is set.
                if (!mLoading && mListener != null) {
                    mLoading = true;
                    mFooter.setText("正在加载...");
                    mListener.onLoadMore();
                }
            }
        });
        addFooterView(mFooter, null, false);
        mFooter.setVisibility(GONE);
    }

    private static TextView hintView(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        return view;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        mHeader.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        mFooter.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeader.setText(HINT_PULL);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooter.setText(HINT_LOAD);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulled(ev) && !mRefreshing) {
                    // During a pull the hint switches to the release text once the finger is more
                    // than the threshold below the down point, and switches back if the finger
                    // moves up again.
                    mHeader.setText(ev.getY() - mDownY > mThreshold ? HINT_RELEASE : HINT_PULL);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A refresh starts only on release beyond the threshold: with 180 px, a down at
                // 100 and an up at 300 refreshes, while an up at 250 does not.
                if (pulled(ev) && ev.getY() - mDownY > mThreshold && !mRefreshing && mListener != null) {
                    mRefreshing = true;
                    mHeader.setText("正在刷新...");
                    mListener.onRefresh();
                }
                // Resetting ends the gesture, so a later move without a fresh down cannot count as
                // a pull.
                mDownY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 列表在顶部时向下拉
     */
    private boolean pulled(MotionEvent ev) {
        // All four must hold: pulling is enabled, a down was seen, the header row is at the first
        // visible position, and the finger is below its start.
        return mPullRefreshEnable && mDownY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() > mDownY;
    }
}
