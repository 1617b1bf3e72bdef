/*
 * Fills DetailTableFragment's five text views from the layout when constructed and clears them in
 * unbind(). Each lookup requires the id to exist as a TextView. unbind() drops the target, so
 * calling it twice throws IllegalStateException.
 */
package com.example.lwyread.fragment;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.example.lwyread.R;

public class DetailTableFragment_ViewBinding<T extends DetailTableFragment> implements Unbinder {
  protected T target;

  public DetailTableFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // These fields must be set before the fragment's initList runs, since that list copies the
    // references at that moment.
    target.mName = finder.findRequiredViewAsType(source, R.id.tv_detailTable_name, "field 'mName'", TextView.class);
    target.mSize = finder.findRequiredViewAsType(source, R.id.tv_detailTable_size, "field 'mSize'", TextView.class);
    target.mVersion = finder.findRequiredViewAsType(source, R.id.tv_detailTable_version, "field 'mVersion'", TextView.class);
    target.mMtime = finder.findRequiredViewAsType(source, R.id.tv_detailTable_mtime, "field 'mMtime'", TextView.class);
    target.mPrice = finder.findRequiredViewAsType(source, R.id.tv_detailTable_price, "field 'mPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mName = null;
    target.mSize = null;
    target.mVersion = null;
    target.mMtime = null;
    target.mPrice = null;

    this.target = null;
  }
}
