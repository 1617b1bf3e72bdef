/*
 * Assigns CourseMenuActivity's three @BindView fields from the source by view id, and clears them
 * again on unbind.
 */
package com.example.lwyread.activity;

import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class CourseMenuActivity_ViewBinding<T extends CourseMenuActivity> implements Unbinder {
  protected T target;

  public CourseMenuActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field if a view is missing or has
    // another type.
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_common_tools, "field 'mToolbar'", Toolbar.class);
    target.mFrmLytDetailContainer = finder.findRequiredViewAsType(source, R.id.frmLyt_menuCourse_container, "field 'mFrmLytDetailContainer'", FrameLayout.class);
    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding can be unbound only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mFrmLytDetailContainer = null;
    target.mTitle = null;

    this.target = null;
  }
}
