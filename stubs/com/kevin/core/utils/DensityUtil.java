/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * dp to px and the screen size.
 */
package com.kevin.core.utils;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
