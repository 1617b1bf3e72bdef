/*
 * Fills the activation fragment's annotated fields from source and routes both buttons to its
 * onClick; unbind undoes this. Each required view is looked up by id and cast, so a missing view
 * or wrong type fails at bind time, and the field name appears in the message. Clicks pass through
 * debouncing listeners, so rapid repeated taps are dropped. unbind nulls the fields and detaches
 * the listeners, and it may be called once: a second call throws IllegalStateException.
 */
package com.example.lwyread.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class CourseActiveFragment_ViewBinding<T extends CourseActiveFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the listener from the paste button.
   */
  private View viewPaste;

  private View viewSubmit;

  public CourseActiveFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mTvName = finder.findRequiredViewAsType(source, R.id.tv_active_name, "field 'mTvName'", TextView.class);
    target.mEdtTxtCode = finder.findRequiredViewAsType(source, R.id.edtTxt_active_code, "field 'mEdtTxtCode'", EditText.class);
    view = finder.findRequiredView(source, R.id.btn_active_paste, "field 'mBtnPaste' and method 'onClick'");
    target.mBtnPaste = finder.castView(view, R.id.btn_active_paste, "field 'mBtnPaste'", Button.class);
    viewPaste = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_active_submit, "field 'mBtnSubmit' and method 'onClick'");
    target.mBtnSubmit = finder.castView(view, R.id.btn_active_submit, "field 'mBtnSubmit'", Button.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvName = null;
    target.mEdtTxtCode = null;
    target.mBtnPaste = null;
    target.mBtnSubmit = null;

    viewPaste.setOnClickListener(null);
    viewPaste = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;

    this.target = null;
  }
}
