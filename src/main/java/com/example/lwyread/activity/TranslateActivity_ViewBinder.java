/*
 * Hands each TranslateActivity to a new TranslateActivity_ViewBinding, which fills its views and
 * click handlers and later clears them.
 */
package com.example.lwyread.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TranslateActivity_ViewBinder implements ViewBinder<TranslateActivity> {
  @Override
  public Unbinder bind(Finder finder, TranslateActivity target, Object source) {
    return new TranslateActivity_ViewBinding<>(target, finder, source);
  }
}
