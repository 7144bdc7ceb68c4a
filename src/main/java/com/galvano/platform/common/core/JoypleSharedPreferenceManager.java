/*
 * Opens the SDK's private preferences file and writes the guest flag and login email into it;
 * other SDK classes use getPreferences to keep their own keys in the same file.
 */
package com.galvano.platform.common.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file and the values the SDK keeps in it.
 */
public class JoypleSharedPreferenceManager {
    public static final String PREFS_NAME = "joyple_preferences";
    public static final String KEY_IS_GUEST = "is_guest";
    public static final String KEY_LOGIN_EMAIL = "login_email";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setIsGuest(Context context, boolean isGuest) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        getPreferences(context).edit().putBoolean(KEY_IS_GUEST, isGuest).apply();
    }

    public static void setLoginEmail(Context context, String email) {
        getPreferences(context).edit().putString(KEY_LOGIN_EMAIL, email).apply();
    }
}
