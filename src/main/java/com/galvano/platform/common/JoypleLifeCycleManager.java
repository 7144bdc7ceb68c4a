/*
 * Tracks whether the app is in the foreground by counting activity starts and stops through
 * Application lifecycle callbacks, which init registers once for the whole process. The callbacks
 * share the count, the status and the first activity's name and start time, all set by init.
 * Resume and pause events go to listeners keyed by activity class name. When an activity of the
 * same class as the one given to init is destroyed, the thread manager and billing service are
 * stopped. Activity results go to a helper, and the first permission result goes to the permission
 * service.
 */
package com.galvano.platform.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.JoypleThreadManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.permission.JoyplePermissionService;
import com.galvano.platform.common.utils.JoypleUtil;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class JoypleLifeCycleManager {
    static private final String TAG = JoypleUtil.GetClassTagName(JoypleLifeCycleManager.class);

    /**
     * Guards init so that the callbacks are registered, and the state seeded, only by the first
     * call; later calls do nothing.
     */
    private final AtomicBoolean REGISTER_ACTIVITY_LIFECYCLED = new AtomicBoolean(false);

    /**
     * Keyed by the activity's local class name, so there is one listener per class and a later add
     * for the same class replaces the earlier one.
     */
    private final HashMap<String, ActivityLifeCycleListener> mActivityLifeCycleListeners = new HashMap<>();

    /**
     * The holder class is loaded on the first call, which creates the single instance lazily
     * without explicit locking.
     */
    public static JoypleLifeCycleManager getInstance() {
        return JoypleLifeCycleManagerHolder.instance;
    }

    private static final class JoypleLifeCycleManagerHolder {
        public static JoypleLifeCycleManager instance = new JoypleLifeCycleManager();
    }

    // App status
    public enum AppStatus {
        BACKGROUND,  // app is background
        FOREGROUND // app is foreground
    }

    private String mFristActivityName;
    private boolean mFristStart;
    /**
     * Number of started activities minus stopped ones; init seeds it with 1 to count the activity
     * passed to it.
     */
    private int mRunning;
    /**
     * Stays null until init runs; isForeground reports false in that state.
     */
    private AppStatus mAppStatus;
    /**
     * Wall-clock time of init in microseconds, compared against the first activity's first start.
     */
    private long mFirstTime;
    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            JoypleLogger.d(TAG + "onActivityCreated : " + mRunning + " ( Android Name : " + activity.getLocalClassName() + ") ");
        }
        @Override
        public void onActivityStarted(Activity activity) {
            // init already counted the first activity (mRunning = 1), so that activity's first
            // start is skipped if it comes within 20 seconds of mFirstTime. Both values are in
            // microseconds. A later start is counted normally.
            if (mFristStart && mFristActivityName.equals(activity.getLocalClassName())) {
                long currentMicros = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
                JoypleLogger.d(TAG + "onActivityStarted Time : " + currentMicros);
                if( currentMicros - mFirstTime <= TimeUnit.SECONDS.toMicros(20) ) {
                    mFristStart = false;
                    return ;
                }
            }

            // For example, two started activities give 2; stopping one leaves 1 and the status
            // stays FOREGROUND.
            mRunning++;
            mAppStatus = AppStatus.FOREGROUND;
            JoypleLogger.d(TAG + "onActivityStarted : " + mRunning + ", " + mAppStatus + " ( Android Name : " + activity.getLocalClassName() + ") ");
        }
        @Override
        public void onActivityResumed(Activity activity) {
            // The lookup is by class name, so every instance of that activity class reaches the
            // same listener.
            ActivityLifeCycleListener lifeCycleListener = mActivityLifeCycleListeners.get(activity.getLocalClassName());
            if( lifeCycleListener != null ) {
                lifeCycleListener.onActivityResumed(activity);
            }
        }
        @Override
        public void onActivityPaused(Activity activity) {
            ActivityLifeCycleListener lifeCycleListener = mActivityLifeCycleListeners.get(activity.getLocalClassName());
            if( lifeCycleListener != null ) {
                lifeCycleListener.onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The status becomes BACKGROUND only when the count falls to exactly 0; a positive
            // count leaves it as it was.
            mRunning--;
            if(mRunning == 0){
                mAppStatus = AppStatus.BACKGROUND;
            }
            JoypleLogger.d(TAG + "onActivityStopped : " + mRunning + ", " + mAppStatus + " ( Android Name : " + activity.getLocalClassName() + ") ");
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override
        public void onActivityDestroyed(Activity activity) {
            // The match is by class name, so destroying any instance of that class runs the
            // shutdown, not only the instance given to init.
            if( mFristActivityName.equals(activity.getLocalClassName())) {
                JoypleLogger.d(TAG + "%s", "onDestroy()");
                JoypleThreadManager.GetInstance().shutdown();

                JoypleBillingService.GetInstance().stopService();
            }
        }
    };

    public void init(Activity activity) {
        if (REGISTER_ACTIVITY_LIFECYCLED.compareAndSet(false, true)) {
            activity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
            mFristActivityName = activity.getLocalClassName();
            mFristStart = true;
            mRunning = 1;
            mAppStatus = AppStatus.FOREGROUND;
            mFirstTime = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis());
            JoypleLogger.d(TAG + "Create Time : " + mFirstTime);
        }
    }

    public void addActivityLifeCycleListener(Activity activity, ActivityLifeCycleListener listener) {
        mActivityLifeCycleListeners.put(activity.getLocalClassName(), listener);
    }

    public boolean isForeground() {
        if (mAppStatus == null) {
            return false;
        }

        // With the status set, only BACKGROUND gives false.
        return mAppStatus != AppStatus.BACKGROUND;
    }

    public interface ActivityLifeCycleListener {
        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        JoypleLogger.d(TAG + "onActivityResult() requestCode = %d resultCode = %d", requestCode, resultCode);
        // Returns whatever the helper reports for this request and result code.
        return ActivityResultHelper.handleOnActivityResult(requestCode, resultCode, data);
    }
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and its grant result are forwarded; if either array is empty,
        // nothing is forwarded.
        if (permissions.length > 0 && grantResults.length > 0 ) {
            JoyplePermissionService.GetInstance().onRequestPermissionsResult(activity ,requestCode, permissions[0], grantResults[0]);
        }
    }

}
