/*
 * Keeps, per request code, the callback waiting on a permission dialog. requestPermission stores
 * it before showing the dialog; onRequestPermissionsResult, fed by the activity, removes and
 * answers it, so each stored callback is called at most once.
 */
package com.galvano.platform.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the user for one permission on the game's activity. The answer comes back through the
 * activity's onRequestPermissionsResult (JoypleLifeCycleManager) to the caller that asked under that
 * request code.
 */
public class JoyplePermissionService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoyplePermissionService.class);
    public static final int CODE_PERMISSION_DENIED = -502;

    /**
     * Keyed by request code, so a second request under a code that is still waiting replaces the
     * first callback, which then never hears back.
     */
    private final Map<Integer, IJoypleResultCallback<Void>> mCallbacks = new HashMap<>();

    public static JoyplePermissionService GetInstance() {
        return JoyplePermissionServiceHolder.INSTANCE;
    }

    private static final class JoyplePermissionServiceHolder {
        static final JoyplePermissionService INSTANCE = new JoyplePermissionService();
    }

    /** Success at once when already granted; otherwise the system dialog, and the answer later. */
    public void requestPermission(Activity activity, int requestCode, String permission, IJoypleResultCallback<Void> callback) {
        // When the permission is already granted, the callback is answered before this returns and
        // nothing is stored.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(JoypleResult.GetSuccessResult());
            return;
        }
        mCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String permission, int grantResult) {
        JoypleLogger.d(TAG + "onRequestPermissionsResult %d %s %d", requestCode, permission, grantResult);
        // Because of remove, a repeated request code is a no-op, and so is a code with no stored
        // callback, such as one the game asked for itself.
        final IJoypleResultCallback<Void> callback = mCallbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(JoypleResult.GetSuccessResult());
        } else {
            // Any grant result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, fails
            // with CODE_PERMISSION_DENIED and the permission's name.
            callback.onResult(JoypleResult.GetFailResult(CODE_PERMISSION_DENIED, "Permission denied : " + permission));
        }
    }
}
