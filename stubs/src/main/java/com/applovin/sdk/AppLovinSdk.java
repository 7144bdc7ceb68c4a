package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for AppLovin's AppLovinSdk (not the real SDK): one instance per process with its settings, its init
 * state and the mediation debugger, which shows nothing and counts the opening.
 */
public class AppLovinSdk {
    /** How many times the mediation debugger was opened, for tests. */
    public static int mediationDebuggerOpens;

    private static AppLovinSdk sInstance;

    private final AppLovinSdkSettings mSettings = new AppLovinSdkSettings();
    private final AppLovinSdkConfiguration mConfiguration = new AppLovinSdkConfiguration();
    private String mMediationProvider;
    private boolean mInitialized;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) sInstance = new AppLovinSdk();
        return sInstance;
    }

    public static void initializeSdk(Context context) {
        getInstance(context).mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return mConfiguration;
    }

    public String getMediationProvider() {
        return mMediationProvider;
    }

    public void setMediationProvider(String mediationProvider) {
        mMediationProvider = mediationProvider;
    }

    public void showMediationDebugger() {
        mediationDebuggerOpens++;
    }
}
