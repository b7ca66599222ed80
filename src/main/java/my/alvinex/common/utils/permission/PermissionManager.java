/*
 * Requests Android runtime permissions through one shared instance and reports, through
 * PermissionCallback, when a request's permissions are all held. requestPermissions asks only for
 * the permissions not yet granted and calls back at once if none are missing; otherwise it stores
 * the callback under the request code. The activity must pass its permission result on to
 * onRequestPermissionsResult, which takes the stored callback out and calls it only if the
 * permissions there are now granted.
 */
package my.alvinex.common.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运行时权限申请：按请求码记下回调，申请结果中权限全部授予时回调 onGranted
 */
public final class PermissionManager {

    private static PermissionManager instance;

    /**
     * Pending callbacks keyed by request code; a reused code replaces the earlier callback, which
     * this class then never calls.
     */
    private final Map<Integer, PermissionCallback> callbacks = new HashMap<Integer, PermissionCallback>();

    private PermissionManager() {
    }

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode, PermissionCallback callback) {
        final List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions) {
        final PermissionCallback callback = callbacks.remove(requestCode);
        //空结果表示申请被取消（如另一申请未结束），不算授予
        if (callback == null || permissions.length == 0) {
            return;
        }
        // Permission state is checked again here instead of reading grant results; one still
        // denied ends the request silently, as its callback is already removed.
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                return;
            }
        }
        callback.onGranted();
    }
}
