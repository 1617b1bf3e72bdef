/*
 * Butter Knife binder for CourseMenuActivity; bind returns a new CourseMenuActivity_ViewBinding,
 * which fills the @BindView fields and acts as the Unbinder.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CourseMenuActivity_ViewBinder implements ViewBinder<CourseMenuActivity> {
  @Override 
  public Unbinder bind(Finder finder, CourseMenuActivity target, Object source) {
    return new CourseMenuActivity_ViewBinding<>(target, finder, source);
  }
}
