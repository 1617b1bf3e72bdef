/*
 * Gives ButterKnife a factory that, for a DetailTableFragment and its root view, creates the
 * binding that fills its five text fields.
 */
package com.example.lwyread.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DetailTableFragment_ViewBinder implements ViewBinder<DetailTableFragment> {
  @Override public Unbinder bind(Finder finder, DetailTableFragment target, Object source) {
    return new DetailTableFragment_ViewBinding<>(target, finder, source);
  }
}
