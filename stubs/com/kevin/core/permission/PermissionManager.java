/*
 * Stand-in for the maker's core library (com.kevin.core), written from the app's callers:
 * checks runtime permissions and asks for them through the activity's result registry.
 */
package com.kevin.core.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class PermissionManager {

    private static final AtomicInteger requests = new AtomicInteger();

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, IPermissionSuccess success, IPermissionFailed failed, String... permissions) {
        AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
        launcher.set(((ComponentActivity) activity).getActivityResultRegistry().register(
                "PermissionManager#" + requests.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    launcher.get().unregister();
                    if (result.size() == permissions.length && !result.containsValue(false)) {
                        success.onSuccess();
                    } else {
                        failed.onFailed();
                    }
                }));
        launcher.get().launch(permissions);
    }
}
