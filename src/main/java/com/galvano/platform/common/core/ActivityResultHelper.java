package com.galvano.platform.common.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts an activity for a result and keeps its listener under the request code until the result
 * comes back through JoypleLifeCycleManager.onActivityResult.
 */
public class ActivityResultHelper {
    private static final Map<Integer, ActivityResultListener> LISTENERS = new HashMap<>();

    /** Throws ActivityNotFoundException when nothing handles the intent; the listener is then dropped. */
    public static void startActivityForResult(Activity activity, int requestCode, Intent intent, ActivityResultListener listener) {
        LISTENERS.put(requestCode, listener);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException exception) {
            LISTENERS.remove(requestCode);
            throw exception;
        }
    }

    /** Hands the result to the listener waiting under the request code, once; false when none waits. */
    public static boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        final ActivityResultListener listener = LISTENERS.remove(requestCode);
        if (listener == null) {
            return false;
        }
        listener.onActivityResult(resultCode, data);
        return true;
    }

    public interface ActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }
}
