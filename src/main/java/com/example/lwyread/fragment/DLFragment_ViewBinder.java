/*
 * Gives ButterKnife a factory that, for a DLFragment and its root view, creates the binding that
 * fills its view fields.
 */
package com.example.lwyread.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DLFragment_ViewBinder implements ViewBinder<DLFragment> {
  @Override public Unbinder bind(Finder finder, DLFragment target, Object source) {
    return new DLFragment_ViewBinding<>(target, finder, source);
  }
}
