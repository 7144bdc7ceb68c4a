/*
 * Keeps the device's FCM push token and a member's push settings in step with the push server, and
 * schedules local notifications. Every server call goes through request, which rejects an empty
 * user key and adds it as "userkey". ServerResponseHandler then hands the reply's result object to
 * a typed callback, or to a Void one through toVoid. The token, the icon names and the ids of
 * scheduled local pushes live in one private SharedPreferences file. prefs also records the
 * application context that getRegistrationID needs to read the token back. Local pushes go through
 * AlarmManager with the event id as the PendingIntent request code, and the ids are kept as a
 * string set so cancelAllLocalPush can find them later.
 */
package com.galvano.platform.message;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.galvano.platform.account.api.Profile;
import com.galvano.platform.common.JoypleLifeCycleManager;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.JoypleHttpCall;
import com.galvano.platform.common.internal.net.JoypleHttpRequest;
import com.galvano.platform.common.internal.net.ServerResponseHandler;
import com.galvano.platform.common.internal.net.http.HttpContentType;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.common.utils.ObjectUtils;
import com.galvano.platform.message.model.AdPushInfo;
import com.galvano.platform.message.model.PushStatus;
import com.galvano.platform.message.model.RegistrationID;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

/**
 * Push messages: the device's push token and the push settings the push server keeps for a member
 * (calls with a member key send it; the others act for the login user), and local pushes
 * (AlarmManager → LocalPushReceiver → a notification).
 */
public class JoypleMessageService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleMessageService.class);

    /**
     * Server paths: only PUSH_STATUS_URI is fetched with GET, and the others go out as JSON POSTs
     * built by post.
     */
    public static final String REGISTER_PUSH_TOKEN_URI = "/v1/push/token";
    public static final String PUSH_STATUS_URI = "/v1/push/status";
    public static final String UPDATE_PUSH_STATUS_URI = "/v1/push/status/update";
    public static final String SEND_MESSAGE_URI = "/v1/push/send";
    public static final String UPDATE_AD_PUSH_STATUS_URI = "/v1/push/ad/status";

    /**
     * Intent extras that carry a local push from sendLocalPush through the alarm to showLocalPush;
     * they are package-private and shared within the package.
     */
    static final String EXTRA_EVENT_ID = "event_id";
    static final String EXTRA_ALWAYS_IS_SHOWN = "always_is_shown";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";

    /**
     * One private preferences file holds every key below. KEY_LOCAL_PUSH_IDS holds the scheduled
     * event ids as strings, and the icon keys hold resource names, not ids.
     */
    private static final String PREFS_NAME = "joyple_message";
    private static final String KEY_PUSH_TYPE = "push_type";
    private static final String KEY_PUSH_TOKEN = "push_token";
    private static final String KEY_SMALL_ICON = "small_icon";
    private static final String KEY_LARGE_ICON = "large_icon";
    private static final String KEY_LOCAL_PUSH_IDS = "local_push_ids";
    /**
     * showLocalPush creates this channel on Android O and later before each notification.
     */
    private static final String CHANNEL_ID = "joyple_local_push";

    /** The application context of the latest call that gave one; GetRegistrationID reads the kept token with it. */
    private Context mContext;
    /**
     * Cached token, set by a successful registration or filled lazily from preferences by
     * getRegistrationID.
     */
    private RegistrationID mRegistrationID;

    /**
     * The holder class is loaded on the first GetInstance call, so the single instance is created
     * then and shared afterwards.
     */
    public static JoypleMessageService GetInstance() {
        return JoypleMessageServiceHolder.INSTANCE;
    }

    private static final class JoypleMessageServiceHolder {
        static final JoypleMessageService INSTANCE = new JoypleMessageService();
    }

    /** Icon resource names (drawable or mipmap) of the game, kept for the local push notifications. */
    public void setNotificationIconStyle(Activity activity, String smallIcon, String largeIcon) {
        // Only the names are stored; iconId turns them into resource ids when a local push is
        // shown, so a missing name falls back to the app icon. apply writes in the background.
        prefs(activity).edit().putString(KEY_SMALL_ICON, smallIcon).putString(KEY_LARGE_ICON, largeIcon).apply();
    }

    /** The token kept by the last successful registration; null when none. */
    public RegistrationID getRegistrationID() {
        // Preferences are read only when nothing is cached and some call has already given a
        // context. Before that, null is returned even if a token is stored.
        if (mRegistrationID == null && mContext != null) {
            final SharedPreferences prefs = prefs(mContext);
            // When nothing is stored the -1 default goes to fromInt, and a RegistrationID is built
            // only when both the type and the token come back non-null.
            final RegistrationID.PushType type = RegistrationID.PushType.fromInt(prefs.getInt(KEY_PUSH_TYPE, -1));
            final String token = prefs.getString(KEY_PUSH_TOKEN, null);
            if (type != null && token != null) {
                mRegistrationID = new RegistrationID(type, token);
            }
        }
        return mRegistrationID;
    }

    /** Registers the kept token for userKey (a new login user). callback may be null. */
    public void requestRegisterPushToken(Activity activity, String userKey, IJoypleResultCallback<Void> callback) {
        // Called only for its side effect of recording the context, so the getRegistrationID below
        // can read the stored token.
        prefs(activity);
        final RegistrationID registrationID = getRegistrationID();
        if (registrationID == null) {
            JoypleLogger.d(TAG + "requestRegisterPushToken : no push token kept");
            // Without a kept token this fails the same way as an empty token in the other
            // overload, without any network call.
            toVoid(callback).onResult(JoypleResult.GetFailResult(-702, "push token is null!!"));
            return;
        }
        // Sends the kept token again for the new user; on success it is stored again unchanged.
        requestRegisterPushToken(activity, userKey, registrationID.getRegistrationID(), callback);
    }

    public void requestRegisterPushToken(Activity activity, String userKey, String pushToken, IJoypleResultCallback<Void> callback) {
        // Taken before the request so the reply callback can write the token into this file.
        final SharedPreferences prefs = prefs(activity);
        if (ObjectUtils.isEmpty(pushToken)) {
            toVoid(callback).onResult(JoypleResult.GetFailResult(-702, "push token is null!!"));
            return;
        }
        // The type sent and stored here is always FCM.
        final RegistrationID registrationID = new RegistrationID(RegistrationID.PushType.FCM, pushToken);
        final JoypleHttpRequest.Builder builder = post(REGISTER_PUSH_TOKEN_URI)
                .addParameter("push_type", registrationID.getType().getValue())
                .addParameter("push_token", pushToken);
        request("requestRegisterPushToken", builder, HttpRequestType.COMMON, userKey, result -> {
            if (result.isSuccess()) {
                // The cache and preferences change only on success, so a failed registration keeps
                // the previous token.
                mRegistrationID = registrationID;
                prefs.edit().putInt(KEY_PUSH_TYPE, registrationID.getType().getValue()).putString(KEY_PUSH_TOKEN, pushToken).apply();
            }
            toVoid(callback).onResult(result);
        });
    }

    /** Sets the login user's push status. */
    public void requestUpdatePushStatus(PushStatus status, IJoypleResultCallback<Void> callback) {
        // Uses the API request type with the login user's key; an empty or null key fails inside
        // request with no network call.
        updatePushStatus(HttpRequestType.API, Profile.getLoginUserKey(), status, callback);
    }

    public void updatePushStatus(String memberKey, PushStatus status, IJoypleResultCallback<Void> callback) {
        updatePushStatus(HttpRequestType.COMMON, memberKey, status, callback);
    }

    /** The member logs out: the server sends it no more pushes (its status becomes PUSH_OFF). */
    public void updatePushStatusWithLogout(String memberKey, IJoypleResultCallback<Void> callback) {
        updatePushStatus(HttpRequestType.COMMON, memberKey, PushStatus.PUSH_OFF, callback);
    }

    private void updatePushStatus(HttpRequestType type, String userKey, PushStatus status, IJoypleResultCallback<Void> callback) {
        // The status's numeric value goes as push_status; the API or COMMON type chosen by the
        // public overloads selects how the call is sent.
        request("updatePushStatus", post(UPDATE_PUSH_STATUS_URI).addParameter("push_status", status.getValue()), type, userKey, toVoid(callback));
    }

    /** Reads the login user's push status. */
    public void requestPushStatus(IJoypleResultCallback<PushStatus> callback) {
        requestPushStatus(HttpRequestType.API, Profile.getLoginUserKey(), callback);
    }

    public void requestPushStatus(String memberKey, IJoypleResultCallback<PushStatus> callback) {
        requestPushStatus(HttpRequestType.COMMON, memberKey, callback);
    }

    private void requestPushStatus(HttpRequestType type, String userKey, IJoypleResultCallback<PushStatus> callback) {
        // GET with no body; request still adds userkey as a parameter.
        final JoypleHttpRequest.Builder builder = new JoypleHttpRequest.Builder(PUSH_STATUS_URI).method(HttpMethod.GET);
        request("requestPushStatus", builder, type, userKey, result -> {
            if (!result.isSuccess()) {
                // The failure's code and message pass through unchanged.
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            // Only PUSH_ON's value means on, as in AdPushInfo.
            final boolean isOn = result.getContent().optInt("push_status", -1) == PushStatus.PUSH_ON.getValue();
            callback.onResult(JoypleResult.GetSuccessResult(isOn ? PushStatus.PUSH_ON : PushStatus.PUSH_OFF));
        });
    }

    /** The server sends a push with this title and message to the member. */
    public void requestSendMessage(String memberKey, String title, String content, IJoypleResultCallback<Void> callback) {
        // The content travels under the parameter name "message".
        final JoypleHttpRequest.Builder builder = post(SEND_MESSAGE_URI).addParameter("title", title).addParameter("message", content);
        request("requestSendMessage", builder, HttpRequestType.COMMON, memberKey, toVoid(callback));
    }

    /** Sets the login user's consent to ad pushes; the server answers the change (type, status, date in seconds). */
    public void updateAdPushStatus(Activity activity, boolean isShowToast, PushStatus status, IJoypleResultCallback<AdPushInfo> callback) {
        final JoypleHttpRequest.Builder builder = post(UPDATE_AD_PUSH_STATUS_URI)
                .addParameter("ad_push_status", status == PushStatus.PUSH_ON ? "on" : "off");
        request("updateAdPushStatus", builder, HttpRequestType.API, Profile.getLoginUserKey(), result -> {
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            final AdPushInfo info = new AdPushInfo(result.getContent());
            if (isShowToast) {
                // changedTime is in seconds, so it is multiplied by 1000 for Date's milliseconds;
                // the date is formatted in the device's default time zone and locale.
                final String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(info.getChangedTime() * 1000));
                // The app's label prefixes the toast so the player can see which game changed the
                // setting.
                final CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
                Toast.makeText(activity, String.format("[%s] %s : %s (%s)", appName, info.getAdType(),
                        info.getPushStatus() == PushStatus.PUSH_ON ? "ON" : "OFF", date), Toast.LENGTH_LONG).show();
            }
            // The callback gets the parsed info whether or not a toast was shown.
            callback.onResult(JoypleResult.GetSuccessResult(info));
        });
    }

    /** Shows title and content in a notification after delaySecond; the same eventId replaces a pending one. */
    public void sendLocalPush(Activity activity, int eventId, boolean alwaysIsShown, long delaySecond, String title, String content) {
        final Intent intent = new Intent(activity, LocalPushReceiver.class)
                .putExtra(EXTRA_EVENT_ID, eventId).putExtra(EXTRA_ALWAYS_IS_SHOWN, alwaysIsShown)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_CONTENT, content);
        // eventId is the request code, so pushes with different ids get separate alarms.
        // FLAG_UPDATE_CURRENT swaps in the new extras for an existing one. FLAG_IMMUTABLE gives
        // the mutability flag that newer Android versions require.
        final PendingIntent pending = PendingIntent.getBroadcast(activity, eventId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock time that wakes the device; for example, a delaySecond of 60 fires 60000 ms
        // from now. set lets the system batch the alarm, so the time is not exact.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delaySecond * 1000, pending);
        // The id is recorded so cancelAllLocalPush can reach it later.
        keepLocalPushId(activity, eventId, true);
    }

    public void cancelLocalPush(Context context, int eventId) {
        // The intent has no extras but still matches the scheduled one, because PendingIntent
        // matching ignores extras. FLAG_NO_CREATE returns null instead of creating one when
        // nothing is pending.
        final PendingIntent pending = PendingIntent.getBroadcast(context, eventId, new Intent(context, LocalPushReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pending != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
            // Both the alarm and the PendingIntent itself are cancelled, so a later FLAG_NO_CREATE
            // lookup finds nothing.
            pending.cancel();
        }
        // The id leaves the set even when no alarm was pending.
        keepLocalPushId(context, eventId, false);
    }

    public void cancelAllLocalPush(Context context) {
        // Iterates over a copy because each cancelLocalPush rewrites the stored set; the ids were
        // written with String.valueOf, so parseInt reads them back.
        for (String eventId : new HashSet<>(prefs(context).getStringSet(KEY_LOCAL_PUSH_IDS, new HashSet<>()))) {
            cancelLocalPush(context, Integer.parseInt(eventId));
        }
    }

    /** LocalPushReceiver: a local push is due. */
    void showLocalPush(Context context, Intent intent) {
        // A missing id reads as 0.
        final int eventId = intent.getIntExtra(EXTRA_EVENT_ID, 0);
        // The id is dropped before the foreground check, so a suppressed push also leaves the set
        // and is not scheduled again.
        keepLocalPushId(context, eventId, false);
        // The push is skipped only when alwaysIsShown is false and the game is in the foreground.
        if (!intent.getBooleanExtra(EXTRA_ALWAYS_IS_SHOWN, false) && JoypleLifeCycleManager.getInstance().isForeground()) {
            JoypleLogger.d(TAG + "showLocalPush : the game is in the foreground, eventId %d not shown", eventId);
            return;
        }
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so calling
            // this on every push is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        final SharedPreferences prefs = prefs(context);
        // The fallback order is the stored small icon, then the app's icon, then the system info
        // icon, so setSmallIcon always gets a nonzero id.
        int smallIcon = iconId(context, prefs.getString(KEY_SMALL_ICON, null));
        if (smallIcon == 0) {
            smallIcon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info;
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_CONTENT))
                .setAutoCancel(true);
        final int largeIcon = iconId(context, prefs.getString(KEY_LARGE_ICON, null));
        // The large icon is optional and is added only when its stored name resolves.
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        // When the package has no launch intent, the notification has no tap action.
        final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, eventId, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The notification id is the event id, so the same event replaces its earlier notification
        // instead of adding another.
        manager.notify(eventId, builder.build());
    }

    /**
     * Returns 0 for an empty name or a name found in neither type. A name that exists only as a
     * mipmap fails the drawable lookup and is found by the second lookup.
     */
    private static int iconId(Context context, String name) {
        if (ObjectUtils.isEmpty(name)) {
            return 0;
        }
        final Resources res = context.getResources();
        final int id = res.getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : res.getIdentifier(name, "mipmap", context.getPackageName());
    }

    /** The ids of the local pushes still scheduled, kept for cancelAllLocalPush. */
    private void keepLocalPushId(Context context, int eventId, boolean isScheduled) {
        final SharedPreferences prefs = prefs(context);
        // Copied because the set returned by getStringSet must not be modified in place.
        final Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_LOCAL_PUSH_IDS, new HashSet<>()));
        if (isScheduled) {
            ids.add(String.valueOf(eventId));
        } else {
            ids.remove(String.valueOf(eventId));
        }
        // apply writes in the background, so the set in memory is current at once even if the disk
        // write comes later.
        prefs.edit().putStringSet(KEY_LOCAL_PUSH_IDS, ids).apply();
    }

    private SharedPreferences prefs(Context context) {
        // Every call replaces mContext with the application context, so no activity is held.
        mContext = context.getApplicationContext();
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static JoypleHttpRequest.Builder post(String uri) {
        // Every POST sends a JSON body.
        return new JoypleHttpRequest.Builder(uri).method(HttpMethod.POST).contentType(HttpContentType.JSON);
    }

    /** Sends the request for userKey; the reply's result object, or the failure, goes to callback. */
    private void request(String tag, JoypleHttpRequest.Builder builder, HttpRequestType type, String userKey, IJoypleResultCallback<JSONObject> callback) {
        // An empty or null key fails locally with -701 before any request is built.
        if (ObjectUtils.isEmpty(userKey)) {
            callback.onResult(JoypleResult.GetFailResult(-701, "userkey is null!!"));
            return;
        }
        // The caller's request type and userkey go onto the builder here, and
        // ServerResponseHandler unwraps the reply for callback.
        JoypleHttpCall.call(builder.reqeustType(type).addParameter("userkey", userKey).build(), new ServerResponseHandler(TAG + tag, callback));
    }

    /** A JSONObject callback handing success or the failure to a Void callback (which may be null). */
    private static IJoypleResultCallback<JSONObject> toVoid(IJoypleResultCallback<Void> callback) {
        // On success the content is dropped and a plain success is sent; a failure keeps its code
        // and message through GetFailResult(result). A null callback means the result is ignored.
        return result -> {
            if (callback != null) {
                callback.onResult(result.isSuccess() ? JoypleResult.GetSuccessResult() : JoypleResult.GetFailResult(result));
            }
        };
    }
}
