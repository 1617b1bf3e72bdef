/*
 * Looks up FavoriteActivity's title, back image, list and toolbar by id and writes them into its
 * fields. Unbinding nulls those four fields and drops the target, so it may be called only once.
 */
package com.example.lwyread.activity;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;
import com.example.lwyread.view.XListView;

public class FavoriteActivity_ViewBinding<T extends FavoriteActivity> implements Unbinder {
  protected T target;

  public FavoriteActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
    target.mBack = finder.findRequiredViewAsType(source, R.id.iv_common_sth_left, "field 'mBack'", ImageView.class);
    // The list must be the app's own XListView class, or the typed lookup throws.
    target.mXListView = finder.findRequiredViewAsType(source, R.id.xlv_favorite_all, "field 'mXListView'", XListView.class);
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_common_tools, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Repeated unbind is rejected because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mBack = null;
    target.mXListView = null;
    target.mToolbar = null;

    this.target = null;
  }
}
