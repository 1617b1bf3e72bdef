/*
 * Fills and clears the four view fields of a CourseListAdapter.ViewHolder. The constructor looks
 * up each view by id in source and casts it to the field's type, and fails when a required view is
 * not found. unbind sets the same fields back to null and drops the target.
 */
package com.example.lwyread.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class CourseListAdapter$ViewHolder_ViewBinding<T extends CourseListAdapter.ViewHolder>
  implements Unbinder {
  protected T target;

  public CourseListAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mIvCourseThumb = finder.findRequiredViewAsType(source, R.id.iv_course_thumb, "field 'mIvCourseThumb'", ImageView.class);
    target.mTvCourseTitle = finder.findRequiredViewAsType(source, R.id.tv_course_title, "field 'mTvCourseTitle'", TextView.class);
    target.mTvCourseStatus = finder.findRequiredViewAsType(source, R.id.tv_course_stauts, "field 'mTvCourseStatus'", TextView.class);
    target.mLLStatus = finder.findRequiredViewAsType(source, R.id.lnrLyt_course_status, "field 'mLLStatus'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvCourseThumb = null;
    target.mTvCourseTitle = null;
    target.mTvCourseStatus = null;
    target.mLLStatus = null;

    this.target = null;
  }
}
