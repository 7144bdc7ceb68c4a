package com.applovin.sdk;

import android.content.Context;

/** Stand-in for AppLovin's AppLovinPrivacySettings (not the real SDK): keeps the age-restricted flag. */
public class AppLovinPrivacySettings {
    private static boolean sAgeRestrictedUser;

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        sAgeRestrictedUser = isAgeRestrictedUser;
    }
}
