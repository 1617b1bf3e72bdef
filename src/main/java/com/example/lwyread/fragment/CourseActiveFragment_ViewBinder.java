/*
 * Connects ButterKnife to CourseActiveFragment: bind returns a binding that fills the fragment's
 * views from source.
 */
package com.example.lwyread.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CourseActiveFragment_ViewBinder implements ViewBinder<CourseActiveFragment> {
  @Override
  public Unbinder bind(Finder finder, CourseActiveFragment target, Object source) {
    return new CourseActiveFragment_ViewBinding<>(target, finder, source);
  }
}
