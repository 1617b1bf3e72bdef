/*
 * Each lookup uses a required-view call, so a missing id throws at bind time. The four clickable
 * views are kept in private fields as well, because unbind must remove their listeners after the
 * target's fields have been cleared. All four listeners call the same target.onClick with the
 * clicked view, so that method has to tell them apart by id. unbind clears eight fields and four
 * listeners, and works only once.
 */
package com.example.lwyread.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.lwyread.R;

/**
 * Assigns LoginActivity's bound views and routes the four clickable ones to onClick.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * Raw view reference kept so unbind can detach its listener independently of target.mLogin.
   */
  private View viewLogin;

  private View viewQQ;

  private View viewWechat;

  private View viewRegister;

  public LoginActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Reused in turn for each of the four clickable views.
    View view;
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_common_tools, "field 'mToolbar'", Toolbar.class);
    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
    target.mUserName = finder.findRequiredViewAsType(source, R.id.edtTxt_login_username, "field 'mUserName'", EditText.class);
    target.mPassword = finder.findRequiredViewAsType(source, R.id.edtTxt_login_passwd, "field 'mPassword'", EditText.class);
    // Fetched untyped first because the listener needs the View, then cast for the typed field.
    view = finder.findRequiredView(source, R.id.btn_login_login, "field 'mLogin' and method 'onClick'");
    target.mLogin = finder.castView(view, R.id.btn_login_login, "field 'mLogin'", Button.class);
    viewLogin = view;
    // ButterKnife's debouncing listener ignores a click arriving before the previous one has been
    // released, so a double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Captures the final target; after unbind the listener is removed, so this never runs on a
        // released binding.
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_login_qq, "field 'mBtnQQ' and method 'onClick'");
    target.mBtnQQ = finder.castView(view, R.id.btn_login_qq, "field 'mBtnQQ'", ImageButton.class);
    viewQQ = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_login_wechat, "field 'mBtnWechat' and method 'onClick'");
    target.mBtnWechat = finder.castView(view, R.id.btn_login_wechat, "field 'mBtnWechat'", ImageButton.class);
    viewWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_login_register, "field 'mRegister' and method 'onClick'");
    target.mRegister = finder.castView(view, R.id.tv_login_register, "field 'mRegister'", TextView.class);
    viewRegister = view;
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
    // Calling unbind twice throws because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mTitle = null;
    target.mUserName = null;
    target.mPassword = null;
    target.mLogin = null;
    target.mBtnQQ = null;
    target.mBtnWechat = null;
    target.mRegister = null;

    // Removing the listeners stops the views from keeping the activity reachable through these
    // anonymous classes.
    viewLogin.setOnClickListener(null);
    viewLogin = null;
    viewQQ.setOnClickListener(null);
    viewQQ = null;
    viewWechat.setOnClickListener(null);
    viewWechat = null;
    viewRegister.setOnClickListener(null);
    viewRegister = null;

    this.target = null;
  }
}
