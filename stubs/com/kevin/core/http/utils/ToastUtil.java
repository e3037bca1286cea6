/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * a short toast.
 */
package com.kevin.core.http.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(String text) {
        show(com.kevin.core.app.KlCore.getAppContext(), text);
    }
}
