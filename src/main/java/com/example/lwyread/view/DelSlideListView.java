/*
 * Turns a mostly sideways swipe on a list row into showing or hiding that row's last child, which
 * acts as a delete button. The row is found from where the finger went down. The OnDeleteListioner
 * decides whether a row may show its button and is told when one is hidden. Every touch is still
 * passed on to ListView afterwards.
 */
package com.example.lwyread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.lwyread.Interface.OnDeleteListioner;

/**
 * 向左滑动一行时露出该行最后一个子控件(删除按钮), 向右滑动时收起
 */
public class DelSlideListView extends ListView {
    private OnDeleteListioner mListener;
    private float mDownX;
    private float mDownY;
    private final float mThreshold;

    public DelSlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 40 dp in pixels, for example 120 px at density 3.
        mThreshold = 40 * getResources().getDisplayMetrics().density;
    }

    public void setDeleteListioner(OnDeleteListioner listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            float dx = ev.getX() - mDownX;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            // Children are indexed from the first visible row, so adapter position 12 with 10
            // first visible is child 2.
            View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            // Both checks use the same threshold: the swipe must move more than 40 dp sideways and
            // less than 40 dp up or down.
            if (row instanceof ViewGroup && Math.abs(dx) > mThreshold && Math.abs(ev.getY() - mDownY) < mThreshold) {
                View delete = ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
                // A left swipe shows the button only if the listener allows this position; a right
                // swipe hides it without asking.
                if (dx < 0 && mListener.isCandelete(position)) {
                    delete.setVisibility(VISIBLE);
                } else if (dx > 0) {
                    delete.setVisibility(GONE);
                    mListener.onBack();
                }
            }
        }
        return super.onTouchEvent(ev);
    }
}
