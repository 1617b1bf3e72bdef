/*
 * Fills TranslateActivity's annotated view fields and routes clicks on four of those views to
 * onViewClicked. The constructor looks up each view by id in the source and casts it to the
 * field's type; findRequiredView fails when a view is absent. For each clickable view it keeps its
 * own reference, so unbind can still remove that view's listener after the target's fields have
 * been nulled. unbind must be called at most once: it nulls every field, detaches the four
 * listeners, drops the target, and a second call throws IllegalStateException.
 */
package com.example.lwyread.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.example.lwyread.R;
import com.example.lwyread.view.ClearableEditText;
import com.example.lwyread.view.RecordButton;

public class TranslateActivity_ViewBinding<T extends TranslateActivity> implements Unbinder {
  protected T target;

  private View viewSrcSound;

  private View viewTransVoice;

  private View viewTransSound;

  private View viewTransCommit;

  /**
   * Field and click assignments run in layout lookup order; each clickable view is fetched once,
   * cast into its field, remembered, and then given its listener.
   */
  public TranslateActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mTitle = finder.findRequiredViewAsType(source, R.id.tv_common_title, "field 'mTitle'", TextView.class);
    target.mToolbar = finder.findRequiredViewAsType(source, R.id.toolbar_common_tools, "field 'mToolbar'", Toolbar.class);
    target.mSrcTxt = finder.findRequiredViewAsType(source, R.id.tv_trans_txt, "field 'mSrcTxt'", TextView.class);
    target.mSrcContainer = finder.findRequiredViewAsType(source, R.id.sv_trans_container, "field 'mSrcContainer'", ScrollView.class);
    target.mSrcImg = finder.findRequiredViewAsType(source, R.id.iv_trans_img, "field 'mSrcImg'", ImageView.class);
    view = finder.findRequiredView(source, R.id.iv_trans_sound, "field 'mSrcSound' and method 'onViewClicked'");
    target.mSrcSound = finder.castView(view, R.id.iv_trans_sound, "field 'mSrcSound'", ImageView.class);
    viewSrcSound = view;
    // DebouncingOnClickListener filters out rapid repeated taps before they are passed to
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTransTxt = finder.findRequiredViewAsType(source, R.id.edtTxt_trans_txt, "field 'mTransTxt'", ClearableEditText.class);
    target.mTransLong = finder.findRequiredViewAsType(source, R.id.tv_trans_long, "field 'mTransLong'", TextView.class);
    view = finder.findRequiredView(source, R.id.rltLyt_trans_voice, "field 'mRltLytTransVoice' and method 'onViewClicked'");
    target.mRltLytTransVoice = finder.castView(view, R.id.rltLyt_trans_voice, "field 'mRltLytTransVoice'", RelativeLayout.class);
    viewTransVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTransSoundIcon = finder.findRequiredViewAsType(source, R.id.iv_trans_sound_icon, "field 'mTransSoundIcon'", ImageView.class);
    // Clicks on the record button also reach onViewClicked, whose switch has no case for this id,
    // so nothing happens there; recording is driven by the button's own RecordListener.
    view = finder.findRequiredView(source, R.id.btn_trans_sound, "field 'mTransSound' and method 'onViewClicked'");
    target.mTransSound = finder.castView(view, R.id.btn_trans_sound, "field 'mTransSound'", RecordButton.class);
    viewTransSound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_trans_commit, "field 'mTransCommit' and method 'onViewClicked'");
    target.mTransCommit = finder.castView(view, R.id.btn_trans_commit, "field 'mTransCommit'", Button.class);
    viewTransCommit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitle = null;
    target.mToolbar = null;
    target.mSrcTxt = null;
    target.mSrcContainer = null;
    target.mSrcImg = null;
    target.mSrcSound = null;
    target.mTransTxt = null;
    target.mTransLong = null;
    target.mRltLytTransVoice = null;
    target.mTransSoundIcon = null;
    target.mTransSound = null;
    target.mTransCommit = null;

    // Listeners are removed through the kept view references because the target's fields were just
    // set to null.
    viewSrcSound.setOnClickListener(null);
    viewSrcSound = null;
    viewTransVoice.setOnClickListener(null);
    viewTransVoice = null;
    viewTransSound.setOnClickListener(null);
    viewTransSound = null;
    viewTransCommit.setOnClickListener(null);
    viewTransCommit = null;

    this.target = null;
  }
}
