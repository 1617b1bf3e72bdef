/*
 * Connects ButterKnife to CourseListFragment: bind returns a binding that fills the fragment's
 * views from source.
 */
package com.example.lwyread.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CourseListFragment_ViewBinder implements ViewBinder<CourseListFragment> {
  @Override
  public Unbinder bind(Finder finder, CourseListFragment target, Object source) {
    return new CourseListFragment_ViewBinding<>(target, finder, source);
  }
}
