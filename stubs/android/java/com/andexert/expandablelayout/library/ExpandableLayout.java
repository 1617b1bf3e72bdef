/*
 * Stand-in for the ExpandableLayout library (not served by any registry here): a vertical layout whose
 * last child is the content that show() and hide() reveal and collapse.
 */
package com.andexert.expandablelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void show() {
        getChildAt(getChildCount() - 1).setVisibility(VISIBLE);
    }

    public void hide() {
        getChildAt(getChildCount() - 1).setVisibility(GONE);
    }
}
