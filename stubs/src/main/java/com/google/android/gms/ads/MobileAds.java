package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' MobileAds (not the real SDK): keeps the app volume and "opens" the ad inspector,
 * which shows nothing, counts the opening and reports it closed on the main thread.
 */
public class MobileAds {
    /** The volume last set (0..1), for tests. */
    public static float appVolume = 1f;
    /** How many times the ad inspector was opened, for tests. */
    public static int adInspectorOpens;

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialized");
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        adInspectorOpens++;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdInspectorClosed(null));
    }
}
