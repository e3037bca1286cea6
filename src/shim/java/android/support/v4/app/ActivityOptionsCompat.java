/*
 * Shim: the support-library type that ARouter 1.5.2's Postcard takes for transition options.
 */
package android.support.v4.app;

import android.os.Bundle;

public class ActivityOptionsCompat {

    public Bundle toBundle() {
        return null;
    }
}
