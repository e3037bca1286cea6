/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * one modal progress dialog at a time.
 */
package com.kevin.core.http.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class KlLoader {

    private static Dialog dialog;

    public static void show(Context context) {
        dismiss();
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
