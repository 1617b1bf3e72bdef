/*
 * Builds, without showing, a message-only AlertDialog; the caller must call show on the result.
 */
package com.example.lwyread.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

    /**
     * 只有一段提示文字的对话框; button 为 null 时没有按钮
     */
    public AlertDialog create(Context context, String message, String button,
                              DialogInterface.OnClickListener listener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        // Without button text the listener is unused, and a non-cancelable dialog then has no
        // built-in way to close.
        if (button != null) {
            builder.setPositiveButton(button, listener);
        }
        return builder.create();
    }
}
