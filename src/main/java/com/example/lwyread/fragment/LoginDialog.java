/*
 * Shows a progress dialog during login that the user cannot cancel. It has no dismiss logic of its
 * own, so the code that shows it must also dismiss it.
 */
package com.example.lwyread.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Dialog for login
 * Progress dialog
 */

public class LoginDialog extends DialogFragment {
    ProgressDialog mDialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new ProgressDialog(getContext());
        mDialog.setTitle("登陆中");
        // Back presses and outside taps cannot close it, so it stays until it is dismissed in
        // code.
        mDialog.setCancelable(false);
        return mDialog;
    }
}
