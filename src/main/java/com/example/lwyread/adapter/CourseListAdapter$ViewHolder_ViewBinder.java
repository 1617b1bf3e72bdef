/*
 * Lets ButterKnife bind a CourseListAdapter.ViewHolder: bind creates a binding that fills the
 * holder's view fields from source and can clear them later.
 */
package com.example.lwyread.adapter;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CourseListAdapter$ViewHolder_ViewBinder
  implements ViewBinder<CourseListAdapter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, CourseListAdapter.ViewHolder target, Object source) {
    return new CourseListAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
