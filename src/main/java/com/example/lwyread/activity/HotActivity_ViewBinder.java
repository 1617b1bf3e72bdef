/*
 * Butter Knife binder for HotActivity; bind returns a new HotActivity_ViewBinding, which sets its
 * views and acts as the Unbinder.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class HotActivity_ViewBinder implements ViewBinder<HotActivity> {
  @Override 
  public Unbinder bind(Finder finder, HotActivity target, Object source) {
    return new HotActivity_ViewBinding<>(target, finder, source);
  }
}
