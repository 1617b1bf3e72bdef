/*
 * Gives ButterKnife a factory that, for a DetailImageFragment and its root view, creates the
 * binding that fills its fields.
 */
package com.example.lwyread.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DetailImageFragment_ViewBinder implements ViewBinder<DetailImageFragment> {
  @Override public Unbinder bind(Finder finder, DetailImageFragment target, Object source) {
    return new DetailImageFragment_ViewBinding<>(target, finder, source);
  }
}
