/*
 * Forwards the activity and permission results that Unity hands to Java on to
 * JoypleLifeCycleManager, and logs each call. A single instance is kept in a holder class.
 */
package com.galvano.platform.unity.plugin;

import android.content.Intent;

import com.galvano.platform.common.JoypleLifeCycleManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.unity.UnityCommon;

/**
 * Unity-facing bridge for what every part shares: activity and permission results.
 */
public class CommonPlugin extends UnityCommon {
    private static final String TAG = JoypleUtil.GetClassTagName(CommonPlugin.class);

    /**
     * The holder class is initialized by the JVM on first access, so the single instance is
     * created lazily and only once.
     */
    public static CommonPlugin GetInstance() {
        return CommonPluginHolder.instance;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        JoypleLogger.v(TAG + "onActivityResult ( requestCode : %d, resultCode : %d )", requestCode, resultCode);
        // The manager's boolean goes back to the caller and tells it whether some registered
        // handler took the result.
        return JoypleLifeCycleManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        JoypleLogger.v(TAG + "onRequestPermissionsResult ( requestCode : %d )", requestCode);
        // The activity passed along is UnityPlayer.currentActivity, taken from UnityCommon.
        JoypleLifeCycleManager.getInstance().onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    private static final class CommonPluginHolder {
        static final CommonPlugin instance = new CommonPlugin();
    }
}
