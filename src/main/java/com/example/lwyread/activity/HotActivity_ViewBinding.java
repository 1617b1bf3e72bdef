/*
 * Fills HotActivity's title, toolbar and WebView fields by view id when it is built, and sets them
 * and its target to null on unbind.
 */
package com.example.lwyread.activity;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class HotActivity_ViewBinding<T extends HotActivity> implements Unbinder {
  protected T target;

  public HotActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_common_tools, "field 'mToolbar'", Toolbar.class);
    target.mWvHot = finder.findRequiredViewAsType(source, R.id.wv_hot_activity, "field 'mWvHot'", WebView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mToolbar = null;
    target.mWvHot = null;

    this.target = null;
  }
}
