package com.km.cutpaste.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog shown while a task runs. Creating it shows nothing; show(String) shows it
 * with the message and dismiss() hides it (safe to call when it is not showing).
 */
public class LoadingDialog {

    private final Context context;
    private ProgressDialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void show(String message) {
        // A finishing activity has no window to show in, so the call does nothing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // One dialog is reused across show calls; a second show only replaces the message.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the window is already gone
        }
        // Dropped after hiding, so the next show builds a fresh dialog.
        dialog = null;
    }
}
