/*
 * Forwards Unity calls to the push messaging SDK for notification icon style, push token lookup
 * and registration, server-side push and ad-push status, direct user messages, and scheduled local
 * notifications. Token getters answer synchronously with a JSON string and use an empty string
 * whenever no token can be reported. Asynchronous requests answer through a callback that sends a
 * Unity message for the caller's callbackId. That message is built either by hand, with status 1
 * on success and 0 plus the error code and message on failure, or through
 * UnitySendObject.CreateDefaultSendObjectBuilder. Integer push statuses from Unity become PUSH_ON
 * only on an exact match with its value, and PUSH_OFF otherwise.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.message.model.AdPushInfo;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.RegistrationID;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePlugin extends UnityCommon {
    private final static String TAG = JoypleUtil.GetClassTagName(MessagePlugin.class);

    public static void SetNotificationIconStyle(String smallIcon, String largeIcon) {
        JoypleLogger.v(TAG + "SetNotificationIconStyle ( smallIcon :  %s, largeIcon : %s )", smallIcon, largeIcon);
        Joyple.Message.SetNotificationIconStyle(getActivity(), smallIcon, largeIcon);
    }

    /**
     * Returns a JSON string with the token's numeric type under type and the token under
     * push_token. It returns an empty string when no registration ID exists or the JSON cannot be
     * built, so Unity must treat an empty string as no token.
     */
    public static String GetPushToken() {
        JoypleLogger.v(TAG + "GetPushToken ( )");


        RegistrationID registrationID = Joyple.Message.GetRegistrationID();
        if (registrationID == null) {
            return "";
        }

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", registrationID.getType().getValue());
            jsonObject.put("push_token", registrationID.getRegistrationID());
        } catch (JSONException e) {
            JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
            return "";
        }

        return jsonObject.toString();
    }


    /**
     * Works like GetPushToken but also returns an empty string when the stored token's push type
     * differs from pushTypeValue. For example, asking for a type other than the registered one
     * yields an empty string even though a token exists.
     */
    public static String GetPushTokenWithType(int pushTypeValue) {
        JoypleLogger.v(TAG + "GetPushToken ( pushTypeValue : %s)", pushTypeValue);

        RegistrationID registrationID = Joyple.Message.GetRegistrationID();
        if (registrationID == null) {
            return "";
        }

        // The type filter runs after the null check, so a missing registration and a type mismatch
        // look the same to the caller.
        if(!registrationID.isEqualPushType(pushTypeValue)) {
            return "";
        }

        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", registrationID.getType().getValue());
            jsonObject.put("push_token", registrationID.getRegistrationID());
        } catch (JSONException e) {
            JoypleLogger.d(TAG + "JSONException = %s", e.getMessage());
            return "";
        }

        return jsonObject.toString();
    }

    /**
     * Registers the given token for memberKey and replies with status 1 on success, or 0 with the
     * SDK's error code and message on failure. No response data is attached either way.
     */
    public static void RequestRegisterPushToken(String callbackId, String memberKey, String pushToken) {
        JoypleLogger.v(TAG + "RequestRegisterPushToken ( callbackId : %s, userKey : %s, pushToken : %s )", callbackId, memberKey, pushToken);

        Joyple.Message.RequestRegisterPushToken(getActivity(), memberKey, pushToken, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // The builder is final and assigned once in each branch, so exactly one status
                // path is taken before methodName and logTag are added and the message is sent.
                final UnitySendObject.Builder builder;
                if (result.isSuccess()) {
                    builder = new UnitySendObject.Builder(callbackId, 1);
                } else {
                    builder = new UnitySendObject.Builder(callbackId, 0);
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }

                builder.methodName("RequestRegisterPushToken(callbackID, userKey, pushToken)");
                builder.logTag(TAG);
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Maps the boolean to PUSH_ON or PUSH_OFF and reports only success or failure back to Unity,
     * with no status data in the reply.
     */
    public static void SetPushEnabled(String callbackId, boolean isEnable) {
        JoypleLogger.v(TAG + "SetPushEnabled ( callbackId : %s, isEnable : %s )", callbackId, isEnable);
        Joyple.Message.RequestUpdatePushStatus(isEnable ? PushStatus.PUSH_ON : PushStatus.PUSH_OFF, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                final UnitySendObject.Builder builder;
                if (result.isSuccess()) {
                    builder = new UnitySendObject.Builder(callbackId, 1);
                } else {
                    builder = new UnitySendObject.Builder(callbackId, 0);
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }
                builder.methodName("MessageOnOff(callbackID, isEnable)");
                builder.logTag(TAG);
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Asks the SDK to send a message with title and content to memberKey; the reply carries only
     * the outcome.
     */
    public static void SendToUser(String callbackId, String memberKey, String title, String content) {
        JoypleLogger.v(TAG + "SendToUser ( callbackId : %s, userkey : %s, title : %s, message : %s )", callbackId, memberKey, title, content);
        Joyple.Message.RequestSendMessage(memberKey, title, content, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                final UnitySendObject.Builder builder;
                if (result.isSuccess()) {
                    builder = new UnitySendObject.Builder(callbackId, 1);
                } else {
                    builder = new UnitySendObject.Builder(callbackId, 0);
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }

                builder.methodName("SendToUser(callbackID, userkey, title, message)");
                builder.logTag(TAG);
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * On success the reply adds a status field holding the numeric value of the returned
     * PushStatus; on failure it carries the error code and message instead.
     */
    public static void RequestPushStatus(String callbackId) {
        JoypleLogger.v(TAG + "RequestPushStatus ( callbackId : %s )", callbackId);
        Joyple.Message.RequestPushStatus(new IJoypleResultCallback<PushStatus>() {
            @Override
            public void onResult(JoypleResult<PushStatus> result) {
                final UnitySendObject.Builder builder;
                if (result.isSuccess()) {
                    builder = new UnitySendObject.Builder(callbackId, 1);

                    final Map<String, Object> data = new HashMap<>();
                    data.put("status", result.getContent().getValue());
                    builder.responseData(data);
                } else {
                    builder = new UnitySendObject.Builder(callbackId, 0);
                    builder.errorCode(result.getErrorCode());
                    builder.errorMessage(result.getErrorMessage());
                }

                builder.methodName("RequestPushStatus(callbackID)");
                builder.logTag(TAG);
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Local pushes use UnityPlayer.currentActivity directly instead of getActivity. eventId is the
     * same key that CancelLocalPush passes to the SDK, and delaySecond is handed through
     * unchanged.
     */
    public static void SendLocalPush(int eventId, boolean alwaysIsShown, long delaySecond, String title, String content) {
        JoypleLogger.v(TAG + "SendLocalPush ( eventId : %d, alwaysIsShown : %s, delaySecond : %d, title : %s, content : %s )", eventId, alwaysIsShown, delaySecond, title, content);
        Joyple.Message.SendLocalPush(UnityPlayer.currentActivity, eventId, alwaysIsShown, delaySecond, title, content);
    }

    public static void CancelLocalPush(int eventId) {
        JoypleLogger.v(TAG + "CancelLocalPush ( eventId : %d )", eventId);
        Joyple.Message.CancelLocalPush(UnityPlayer.currentActivity, eventId);
    }

    /**
     * Takes no eventId and reports nothing back to Unity; the SDK call receives the current Unity
     * activity.
     */
    public static void CancelAllLocalPush() {
        JoypleLogger.v(TAG + "CancelAllLocalPush ()");
        Joyple.Message.CancelAlllocalPush(UnityPlayer.currentActivity);
    }

    /**
     * 광고성 푸시 on / off 설정
     *
     * @param pushStatus  0 = {@link PushStatus#PUSH_ON}, otherwise {@link PushStatus#PUSH_OFF}
     */
    public static void UpdateAdPushStatus(String callbackId, boolean isShowToast, int pushStatus) {
        JoypleLogger.v(TAG + "UpdateAdPushStatus ( callbackId : %s, isShowToast : %s, pushStatus : %d )", callbackId, isShowToast, pushStatus);
        // isShowToast is passed straight to the SDK, and on success the raw content of the
        // returned AdPushInfo becomes the response data.
        Joyple.Message.UpdateAdPushStatus(getActivity(), isShowToast, pushStatus == PushStatus.PUSH_ON.getValue() ? PushStatus.PUSH_ON : PushStatus.PUSH_OFF, new IJoypleResultCallback<AdPushInfo>() {
            @Override
            public void onResult(JoypleResult<AdPushInfo> result) {
                final UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "UpdateAdPushStatus(callbackId, isShowToast, pushStatus)", result);
                if (result.isSuccess()) {
                    builder.responseData(result.getContent().getRaw());
                }
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * This overload queries status for a specific memberKey. Unlike the one-argument version it
     * uses the default builder, and it adds the same status field on success.
     */
    public static void RequestPushStatus(String callbackId, String memberKey) {
        JoypleLogger.v(TAG + "RequestPushStatus ( callbackId : %s, userKey : %s )", callbackId, memberKey);
        Joyple.Message.RequestPushStatus(memberKey, new IJoypleResultCallback<PushStatus>() {
            @Override
            public void onResult(JoypleResult<PushStatus> result) {
                final UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "RequestPushStatus(callbackID, userKey)", result);
                if (result.isSuccess()) {
                    final Map<String, Object> data = new HashMap<>();
                    data.put("status", result.getContent().getValue());
                    builder.responseData(data);
                }
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Sets server-side push status for memberKey. Passing the int value of PUSH_ON selects
     * PUSH_ON, while any other number, including out-of-range ones, selects PUSH_OFF.
     */
    public static void UpdatePushStatus(String callbackId,String memberKey,int pushStatus) {
        JoypleLogger.v(TAG + "UpdatePushStatus ( callbackId : %s, userKey : %s, pushStatus : %d )", callbackId, memberKey, pushStatus);
        Joyple.Message.UpdatePushStatus(memberKey, pushStatus == PushStatus.PUSH_ON.getValue() ? PushStatus.PUSH_ON : PushStatus.PUSH_OFF, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                // Only the default outcome fields are sent; no response data is added for this
                // call.
                final UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "UpdateAdPushStatus(callbackId, userKey, pushStatus)", result);
                builder.build().SendUnityMessage();
            }
        });
    }

    /**
     * Updates push status for memberKey through the SDK's logout variant, which takes no status
     * argument. The reply carries only the default outcome fields.
     */
    public static void UpdatePushStatusWithLogout(String callbackId,String memberKey) {
        JoypleLogger.v(TAG + "UpdatePushStatusWithLogout ( callbackId : %s, userKey : %s )", callbackId, memberKey);
        Joyple.Message.UpdatePushStatusWithLogout(memberKey, new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                final UnitySendObject.Builder builder = UnitySendObject.CreateDefaultSendObjectBuilder(callbackId, "UpdateAdPushStatus(callbackId, userKey, pushStatus)", result);
                builder.build().SendUnityMessage();
            }
        });
    }



}
