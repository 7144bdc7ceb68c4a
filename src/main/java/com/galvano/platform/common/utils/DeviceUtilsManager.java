/*
 * Gives one device id per install: init keeps the application context, and getDeviceId reads
 * ANDROID_ID or falls back to a UUID stored in the SDK's preferences file. The answer is then
 * cached in memory.
 */
package com.galvano.platform.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.galvano.platform.common.core.JoypleSharedPreferenceManager;

import java.util.UUID;

public class DeviceUtilsManager {
    private static final String KEY_DEVICE_UUID = "device_uuid";
    private Context mContext;
    private String mDeviceId;

    public static DeviceUtilsManager GetInstance() {
        return DeviceUtilsManagerHolder.INSTANCE;
    }

    private static final class DeviceUtilsManagerHolder {
        static final DeviceUtilsManager INSTANCE = new DeviceUtilsManager();
    }

    public void init(Context context) {
        // The application context is kept, so no activity is held; init must run before
        // getDeviceId, which uses it.
        mContext = context.getApplicationContext();
    }

    /** A stable id of this device: ANDROID_ID, else a UUID made once and kept in the SDK's preferences. */
    public synchronized String getDeviceId() {
        // The synchronized method and the cached field make the first call the only one that reads
        // settings or creates a UUID.
        if (mDeviceId == null) {
            String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (ObjectUtils.isEmpty(deviceId)) {
                final SharedPreferences prefs = JoypleSharedPreferenceManager.getPreferences(mContext);
                deviceId = prefs.getString(KEY_DEVICE_UUID, null);
                if (deviceId == null) {
                    deviceId = UUID.randomUUID().toString();
                    prefs.edit().putString(KEY_DEVICE_UUID, deviceId).apply();
                }
            }
            mDeviceId = deviceId;
        }
        return mDeviceId;
    }
}
