/*
 * Builds one JSON reply for Unity and posts it to a fixed GameObject and method.
 * CreateDefaultSendObjectBuilder turns a JoypleResult into a Builder with status and error fields.
 * Callers then add data and call build, and SendUnityMessage serializes the JSON and hands it to
 * UnityPlayer.UnitySendMessage. JSONExceptions are logged and swallowed, so build still returns an
 * object even when a field could not be written.
 */
package com.galvano.platform.unity;

import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reply to Unity: a JSON text {"callback_id", "status" (1/0), "method", "data", "error_code", "error_message"}
 * sent to GAME_OBJECT's CALLBACK_METHOD.
 */
public class UnitySendObject {
    private static final String TAG = JoypleUtil.GetClassTagName(UnitySendObject.class);
    /**
     * Unity finds the receiver by this exact GameObject name and calls CALLBACK_METHOD on it with
     * the JSON text, so the two names must match the Unity side.
     */
    public static final String GAME_OBJECT = "JoypleUnityCallback";
    public static final String CALLBACK_METHOD = "OnJoypleCallback";

    private final JSONObject mJson;
    private final String mLogTag;

    private UnitySendObject(JSONObject json, String logTag) {
        mJson = json;
        mLogTag = logTag;
    }

    public static Builder CreateDefaultSendObjectBuilder(String callbackId, String methodName, JoypleResult<?> result) {
        // The status is 1 when the result succeeded and 0 when it failed.
        final Builder builder = new Builder(callbackId, result.isSuccess() ? 1 : 0).methodName(methodName);
        // On success no error fields are set, so build writes error_code 0 and leaves
        // error_message out.
        if (!result.isSuccess()) {
            builder.errorCode(result.getErrorCode()).errorMessage(result.getErrorMessage());
        }
        return builder;
    }

    public void SendUnityMessage() {
        // The JSON is serialized here at send time, not in build.
        final String message = mJson.toString();
        JoypleLogger.d(mLogTag + "SendUnityMessage : %s", message);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, CALLBACK_METHOD, message);
    }

    public static class Builder {
        private final String mCallbackId;
        private final int mStatus;
        private String mMethodName;
        /**
         * It is always written as "data", so a reply with nothing added carries an empty object
         * {}.
         */
        private final JSONObject mData = new JSONObject();
        private int mErrorCode;
        private String mErrorMessage;
        private String mLogTag = TAG;

        public Builder(String callbackId, int status) {
            mCallbackId = callbackId;
            mStatus = status;
        }

        public Builder methodName(String methodName) {
            mMethodName = methodName;
            return this;
        }

        /** Adds the entries of data to the reply's data (null adds nothing). */
        public Builder responseData(JSONObject data) {
            if (data != null) {
                for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                    final String key = keys.next();
                    // opt returns the raw value, nested objects included. A key already present is
                    // overwritten, so later data wins.
                    put(key, data.opt(key));
                }
            }
            return this;
        }

        public Builder responseData(Map<String, Object> data) {
            if (data != null) {
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    // wrap turns collections, arrays and maps into JSON types and a null value
                    // into JSON null, which is kept. A value it cannot convert comes back as null,
                    // and putOpt drops it.
                    put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                }
            }
            return this;
        }

        public Builder errorCode(int errorCode) {
            mErrorCode = errorCode;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            mErrorMessage = errorMessage;
            return this;
        }

        public Builder logTag(String logTag) {
            mLogTag = logTag;
            return this;
        }

        public UnitySendObject build() {
            final JSONObject json = new JSONObject();
            try {
                json.put("callback_id", mCallbackId);
                json.put("status", mStatus);
                // putOpt leaves "method" out when no name was set.
                json.putOpt("method", mMethodName);
                // mData goes in by reference, so data added after build also shows up in a reply
                // that was already built.
                json.put("data", mData);
                json.put("error_code", mErrorCode);
                json.putOpt("error_message", mErrorMessage);
            } catch (JSONException e) {
                // The reply keeps whatever fields were written before the exception.
                JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
            }
            return new UnitySendObject(json, mLogTag);
        }

        private void put(String key, Object value) {
            try {
                mData.putOpt(key, value);
            } catch (JSONException e) {
                JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
            }
        }
    }
}
