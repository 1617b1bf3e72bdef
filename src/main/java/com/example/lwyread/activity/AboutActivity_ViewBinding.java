/*
 * Assigns AboutActivity's three view fields by id when constructed and sets them back to null on
 * unbind, after which this binding holds no target.
 */
package com.example.lwyread.activity;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder {
  protected T target;

  public AboutActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted string
    // names the field in that error.
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_common_tools, "field 'mToolbar'", Toolbar.class);
    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
    target.mVersion = finder.findRequiredViewAsType(source, R.id.tv_about_version, "field 'mVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first one set target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mTitle = null;
    target.mVersion = null;

    this.target = null;
  }
}
