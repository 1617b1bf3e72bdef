/*
 * Shows a clear icon at the right end of a text field only while the field holds text, and clears
 * the text when a touch is released over that icon. The field listens to its own text changes to
 * show or hide the icon, and the optional PostListener is told after each clear.
 */
package com.example.lwyread.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有文字时右侧显示清除按钮, 点它清空文字并通知 PostListener
 */
public class ClearableEditText extends EditText implements TextWatcher {

    public interface PostListener {
        void afterClear();
    }

    private Drawable mClear;
    private PostListener mPostListener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bounds must be set here because setCompoundDrawables draws each drawable with its
        // existing bounds.
        mClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        mClear.setBounds(0, 0, mClear.getIntrinsicWidth(), mClear.getIntrinsicHeight());
        addTextChangedListener(this);
        showClear();
    }

    public void setPostListener(PostListener listener) {
        mPostListener = listener;
    }

    private void showClear() {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? mClear : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the right padding edge back by the icon's width: with a width of
        // 500, right padding of 20 and a 48 px icon, releases at x 432 or more clear the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClear.getIntrinsicWidth()) {
            setText("");
            if (mPostListener != null)
                mPostListener.afterClear();
            // Returning true consumes the release, so the field does not also handle it as a
            // normal tap.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, including the setText("") above, which hides the icon again.
        showClear();
    }
}
