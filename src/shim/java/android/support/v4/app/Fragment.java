/*
 * Shim: the support-library fragment type that ARouter 1.5.2 (api and compiler) checks routes
 * against; the app's fragments are androidx ones, so no route is of this type.
 */
package android.support.v4.app;

import android.os.Bundle;

public class Fragment {

    public void setArguments(Bundle args) {
    }
}
