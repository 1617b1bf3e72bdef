/*
 * ButterKnife binder for CourseListFragment: the constructor looks up the course list view in the
 * given source and stores it in the fragment's field, and unbind clears it; a second unbind throws
 * because the target is already null.
 */
package com.example.lwyread.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;
import com.example.lwyread.view.XListView;

public class CourseListFragment_ViewBinding<T extends CourseListFragment> implements Unbinder {
  protected T target;

  public CourseListFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mXlvCourses = finder.findRequiredViewAsType(source, R.id.xlv_courseList_all, "field 'mXlvCourses'", XListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mXlvCourses = null;

    this.target = null;
  }
}
