/*
 * Connects DLFragment's view fields to the views in its layout and clears them again. The
 * constructor looks up each id in the source and assigns the cast view. unbind() sets those fields
 * to null and drops the target, so it works only once.
 */
package com.example.lwyread.fragment;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class DLFragment_ViewBinding<T extends DLFragment> implements Unbinder {
  protected T target;

  public DLFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails at once when an id is missing or the view has another type, so
    // a layout change shows up here rather than later as a null field.
    target.mDlName = finder.findRequiredViewAsType(source, R.id.tv_dl_name, "field 'mDlName'", TextView.class);
    target.mDlSize = finder.findRequiredViewAsType(source, R.id.tv_dl_size, "field 'mDlSize'", TextView.class);
    target.mDlLocalVersion = finder.findRequiredViewAsType(source, R.id.tv_dl_localVersion, "field 'mDlLocalVersion'", TextView.class);
    target.mDlWebVersion = finder.findRequiredViewAsType(source, R.id.tv_dl_webVersion, "field 'mDlWebVersion'", TextView.class);
    target.mDlRate = finder.findRequiredViewAsType(source, R.id.tv_dl_rate, "field 'mDlRate'", TextView.class);
    target.mBtnDlPause = finder.findRequiredViewAsType(source, R.id.btn_dl_pause, "field 'mBtnDlPause'", Button.class);
    target.mDlProgress = finder.findRequiredViewAsType(source, R.id.pb_dl_progress, "field 'mDlProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; a second call throws rather than silently clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDlName = null;
    target.mDlSize = null;
    target.mDlLocalVersion = null;
    target.mDlWebVersion = null;
    target.mDlRate = null;
    target.mBtnDlPause = null;
    target.mDlProgress = null;

    this.target = null;
  }
}
