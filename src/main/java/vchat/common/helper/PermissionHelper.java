/*
 * Requests Android runtime permissions by group. request maps each group to its permissions and
 * collects those not yet granted. If any are missing, it launches one system request through the
 * activity's result registry. The listeners are read when the outcome arrives: success gets the
 * requested groups joined by commas, and failure gets the first refused permission with its group.
 */
package vchat.common.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for the permissions of one or more permission groups, then tells the success listener
 * (with the groups asked for) or the fail listener (with the first permission refused).
 */
public class PermissionHelper {

    public interface PermissionSuccessListener {
        void onSuccess(String action);
    }

    public interface PermissionFailListener {
        void onFailed(String group, String permission, int requestCode);
    }

    /**
     * Shared by all instances; each request that must ask the user takes the next value, used both
     * in the registry key and as the requestCode passed to onFailed.
     */
    private static int nextRequestCode = 1;

    private final Context context;
    private PermissionSuccessListener successListener;
    private PermissionFailListener failListener;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    public void setSuccessListener(PermissionSuccessListener listener) {
        successListener = listener;
    }

    public void setFailListener(PermissionFailListener listener) {
        failListener = listener;
    }

    public void request(String... groups) {
        // Maps each missing permission to its group, in the order asked; a permission named by two
        // groups is asked for once and keeps the later group.
        Map<String, String> missing = new LinkedHashMap<>();
        for (String group : groups) {
            for (String permission : permissionsOf(group)) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.put(permission, group);
                }
            }
        }
        // With the camera and microphone groups, the action is the two group names joined by a
        // comma; with no groups it is empty and success fires at once.
        String action = TextUtils.join(",", groups);
        if (missing.isEmpty()) {
            onGranted(action);
            return;
        }
        int requestCode = nextRequestCode++;
        // A one-item list lets the result callback reach the launcher that register returns, so
        // the callback can unregister it.
        List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>(1);
        // Reached only when something is missing, and then the context must be a ComponentActivity
        // or this cast throws; registered without a lifecycle owner, the key stays until the
        // callback unregisters it.
        launcher.add(((ComponentActivity) context).getActivityResultRegistry().register(
                "PermissionHelper#" + requestCode,
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    launcher.get(0).unregister();
                    for (Map.Entry<String, String> entry : missing.entrySet()) {
                        // A permission absent from the result counts as refused; the first refused
                        // one in request order ends the check, so the fail listener is told once
                        // per request.
                        if (!Boolean.TRUE.equals(result.get(entry.getKey()))) {
                            if (failListener != null) {
                                failListener.onFailed(entry.getValue(), entry.getKey(), requestCode);
                            }
                            return;
                        }
                    }
                    onGranted(action);
                }));
        launcher.get(0).launch(missing.keySet().toArray(new String[0]));
    }

    private void onGranted(String action) {
        if (successListener != null) {
            successListener.onSuccess(action);
        }
    }

    private static String[] permissionsOf(String group) {
        switch (group) {
            case Manifest.permission_group.STORAGE:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case Manifest.permission_group.CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case Manifest.permission_group.MICROPHONE:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            default:
                // Any other string is taken as a single permission name, so request also accepts
                // plain permissions.
                return new String[]{group};
        }
    }
}
