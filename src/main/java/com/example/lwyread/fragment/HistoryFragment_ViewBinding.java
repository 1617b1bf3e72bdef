/*
 * Finds the tab strip and pager in the source view by id and writes them into the fragment's
 * fields. unbind later nulls those fields and drops the target.
 */
package com.example.lwyread.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class HistoryFragment_ViewBinding<T extends HistoryFragment> implements Unbinder {
  protected T target;

  public HistoryFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or has another type, and it names the
    // quoted field in the error.
    target.mTab = finder.findRequiredViewAsType(source, R.id.tab_FindFragment_title, "field 'mTab'", TabLayout.class);
    target.mPager = finder.findRequiredViewAsType(source, R.id.vp_FindFragment_pager, "field 'mPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTab = null;
    target.mPager = null;

    this.target = null;
  }
}
