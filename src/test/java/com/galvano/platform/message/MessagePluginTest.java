/*
 * Tests the message plugin through a simulated Unity host. Each test starts a host and sends
 * plugin command lines, either with host.call, which returns a string, or with host.ask, which
 * returns a JSON reply. It then checks that reply against the records the host's server keeps in
 * push.tokens, pushStatus, messages and adPushStatus. The local push tests also read Robolectric's
 * shadow alarm and notification managers: they fire alarms by hand and pump the host so that the
 * notifications get posted. Every test assigns host, and close() shuts it down after each test.
 */
package com.galvano.platform.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.example.UnityHost;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagePluginTest {
    /**
     * Set anew by each test; close() uses it without a null check.
     */
    private UnityHost host;

    @After
    public void close() {
        host.close();
    }

    /**
     * Returns the server's user key for the current session, read from data.user_info.userkey of
     * the profile reply; cb becomes the callback id of that request. Tests use the key to look up
     * server records stored under the logged-in user.
     */
    private String login(String cb) throws Exception {
        JoypleSession.restoreSessionByTokenInfo(null, null); // a new guest of this test's server
        return host.ask("UserPlugin.RequestProfile " + cb).getJSONObject("data").getJSONObject("user_info").getString("userkey");
    }

    @Test
    public void pushTokenBeforeAndAfterItIsKept() throws Exception {
        // Both fields are private, so reflection is used to null them on the shared singleton.
        // This happens before UnityHost.start, so the host begins with no kept token.
        for (String name : new String[]{"mRegistrationID", "mContext"}) { // a token kept by an earlier test's run
            final Field f = JoypleMessageService.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(JoypleMessageService.GetInstance(), null);
        }
        host = UnityHost.start();
        // With no token kept, both getters return an empty string rather than JSON, for the typed
        // lookup as well.
        assertEquals("", host.call("MessagePlugin.GetPushToken"));
        assertEquals("", host.call("MessagePlugin.GetPushTokenWithType 1"));
        assertEquals(1, host.ask("MessagePlugin.RequestRegisterPushToken j1 m1 tok1").getInt("status"));
        // After tok1 is registered, both getters return this JSON. Asking for type 2 still gives
        // an empty string, because only a type 1 token was registered.
        final String token = "{\"type\":1,\"push_token\":\"tok1\"}";
        assertEquals(token, host.call("MessagePlugin.GetPushToken"));
        assertEquals(token, host.call("MessagePlugin.GetPushTokenWithType 1"));
        assertEquals("", host.call("MessagePlugin.GetPushTokenWithType 2"));
    }

    @Test
    public void registerTokenForMemberThenForLoginUser() throws Exception {
        host = UnityHost.start();
        // Arguments are the callback id j2, the member key m2 and the token tok2; the server
        // stores the token under m2.
        assertEquals(1, host.ask("MessagePlugin.RequestRegisterPushToken j2 m2 tok2").getInt("status"));
        assertEquals("tok2", host.server.push.tokens.get("m2").getString("push_token"));
        final String user = login("j2p");
        // The token reaches the logged-in user only after login, so the loop pumps the host up to
        // 50 times, 300 per pump, until the server holds the user key. The server record uses
        // push_type, while GetPushToken reports type.
        for (int i = 0; i < 50 && !host.server.push.tokens.containsKey(user); i++) host.pump(300);
        assertEquals("{\"push_type\":1,\"push_token\":\"tok2\"}", host.server.push.tokens.get(user).toString());
    }

    @Test
    public void pushStatusSetAndReadBack() throws Exception {
        host = UnityHost.start();
        final String user = login("j3p");
        // SetPushEnabled false is stored on the server as 2 for the logged-in user and read back
        // as 2, while true reads back as 0.
        assertEquals(1, host.ask("MessagePlugin.SetPushEnabled j3a false").getInt("status"));
        assertEquals(2, (int) host.server.push.pushStatus.get(user));
        assertEquals(2, host.ask("MessagePlugin.RequestPushStatus j3b").getJSONObject("data").getInt("status"));
        host.ask("MessagePlugin.SetPushEnabled j3c true");
        assertEquals(0, host.ask("MessagePlugin.RequestPushStatus j3d").getJSONObject("data").getInt("status"));

        // UpdatePushStatus takes an explicit member key, m3. A value of -1 reads back as 2 and a
        // value of 0 reads back as 0. UpdatePushStatusWithLogout then stores 2 for m3.
        assertEquals(1, host.ask("MessagePlugin.UpdatePushStatus j3e m3 -1").getInt("status"));
        assertEquals(2, host.ask("MessagePlugin.RequestPushStatus j3f m3").getJSONObject("data").getInt("status"));
        host.ask("MessagePlugin.UpdatePushStatus j3g m3 0");
        assertEquals(0, host.ask("MessagePlugin.RequestPushStatus j3h m3").getJSONObject("data").getInt("status"));
        assertEquals(1, host.ask("MessagePlugin.UpdatePushStatusWithLogout j3i m3").getInt("status"));
        assertEquals(2, (int) host.server.push.pushStatus.get("m3"));
    }

    @Test
    public void sendToUser() throws Exception {
        host = UnityHost.start();
        host.ask("MessagePlugin.RequestRegisterPushToken j4a m4 tok4");
        // Quoted words reach the plugin as single arguments, so the title and the message each
        // keep their space. The message is the first entry stored under m4.
        assertEquals(1, host.ask("MessagePlugin.SendToUser j4b m4 'Hi there' 'hello you'").getInt("status"));
        assertEquals("{\"title\":\"Hi there\",\"message\":\"hello you\"}", host.server.push.messages.get("m4").get(0).toString());
    }

    @Test
    public void adPushStatusWithToast() throws Exception {
        host = UnityHost.start();
        final String user = login("j5p");
        // Arguments true 1 turn ad push off; the reply's data reports the new status, the type
        // ad_push and a positive change date.
        final JSONObject off = host.ask("MessagePlugin.UpdateAdPushStatus j5a true 1").getJSONObject("data");
        assertEquals("off", off.getString("changed_ad_status"));
        assertEquals("ad_push", off.getString("changed_ad_type"));
        assertTrue(off.getLong("changed_date") > 0);
        assertEquals("off", host.server.push.adPushStatus.get(user));
        // The toast text is passed as the assertion message, so a failure shows what was actually
        // displayed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ad_push : OFF"));
        assertEquals("on", host.ask("MessagePlugin.UpdateAdPushStatus j5b false 0").getJSONObject("data").getString("changed_ad_status"));
        // Two updates were made but only one toast was counted, so switching ad push back on with
        // false 0 shows no toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void localPushShownCancelled() throws Exception {
        host = UnityHost.start();
        final Context app = RuntimeEnvironment.getApplication();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The icons are given as resource names: star_on becomes the small icon and
        // ic_dialog_alert the large one.
        host.call("MessagePlugin.SetNotificationIconStyle android:drawable/star_on android:drawable/ic_dialog_alert");
        final long now = System.currentTimeMillis();
        // Arguments are the id, a flag, a delay in seconds, the title and the content. Id 61 with
        // false is not shown while the game is in the foreground, and id 62 with true is shown.
        host.call("MessagePlugin.SendLocalPush 61 false 5 T61 C61");
        host.call("MessagePlugin.SendLocalPush 62 true 5 T62 C62");
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The trigger should be about now + 5 × 1000 = 5000 ms; 2000 ms of slack covers the time
        // taken by the calls.
        assertTrue(Math.abs(alarms.peekNextScheduledAlarm().getTriggerAtMs() - now - 5000) < 2000);
        while (alarms.peekNextScheduledAlarm() != null) alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Pumping lets the work started by the fired alarms run before the notifications are read.
        host.pump(500);
        assertNull(shadowOf(notifications).getNotification(61)); // the game is in the foreground
        final Notification shown = shadowOf(notifications).getNotification(62);
        assertEquals("T62", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("C62", shown.extras.getString(Notification.EXTRA_TEXT));
        // The name android:drawable/star_on was resolved to the framework resource id.
        assertEquals(android.R.drawable.star_on, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());

        // Pausing and stopping the activity puts the game in the background, so id 63 is shown
        // even though its flag is false.
        host.controller.pause().stop();
        host.call("MessagePlugin.SendLocalPush 63 false 5 T63 C63");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        host.pump(500);
        assertEquals("T63", shadowOf(notifications).getNotification(63).extras.getString(Notification.EXTRA_TITLE));

        host.call("MessagePlugin.SendLocalPush 64 true 5 T64 C64");
        host.call("MessagePlugin.SendLocalPush 65 true 5 T65 C65");
        host.call("MessagePlugin.SendLocalPush 66 true 5 T66 C66");
        host.call("MessagePlugin.CancelLocalPush 65");
        // Cancelling 65 removes only that alarm, leaving 64 and 66; CancelAllLocalPush then clears
        // the rest.
        assertEquals(2, alarms.getScheduledAlarms().size());
        host.call("MessagePlugin.CancelAllLocalPush");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void failuresReachUnityAndOnlyZeroIsOn() throws Exception {
        host = UnityHost.start();
        // An empty token fails with -702 and an empty user key fails with -701 and an empty data
        // object. Each failure reaches Unity with status 0.
        JSONObject r = host.ask("MessagePlugin.RequestRegisterPushToken e1 m7 ''");
        assertEquals("0 -702", r.getInt("status") + " " + r.getInt("error_code"));
        r = host.ask("MessagePlugin.RequestPushStatus e2 ''");
        assertEquals("0 -701 {}", r.getInt("status") + " " + r.getInt("error_code") + " " + r.getJSONObject("data"));
        r = host.ask("MessagePlugin.SendToUser e3 m7 t c"); // m7 has no token on the server
        assertEquals("0 -101 PUSH_TOKEN_NOT_FOUND", r.getInt("status") + " " + r.getInt("error_code") + " " + r.getString("error_message"));
        // The failed calls left nothing on the server: no token for m7 and no stored message.
        assertTrue(host.server.push.tokens.isEmpty() && host.server.push.messages.isEmpty());
        // Any stored value other than 0 counts as off, so 1 is reported as 2.
        host.server.push.pushStatus.put("m7", 1);
        assertEquals(2, host.ask("MessagePlugin.RequestPushStatus e4 m7").getJSONObject("data").getInt("status"));
    }

    @Test
    public void localPushSameIdReplacedAndDefaultIcon() throws Exception {
        host = UnityHost.start();
        final Context app = RuntimeEnvironment.getApplication();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // An unknown small icon name and an empty large icon make the notification fall back to
        // defaults.
        host.call("MessagePlugin.SetNotificationIconStyle no_such_icon ''");
        host.call("MessagePlugin.SendLocalPush 71 true 60 Old Old");
        // Reusing id 71 replaces the 60-second alarm with the 1-second one, so only one alarm
        // remains and it carries the new text.
        host.call("MessagePlugin.SendLocalPush 71 true 1 New New");
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        host.pump(500);
        final Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(71);
        assertEquals("New", shown.extras.getString(Notification.EXTRA_TEXT));
        final int appIcon = app.getApplicationInfo().icon;
        // The small icon falls back to the app's icon, or to ic_dialog_info when the app declares
        // none (icon 0); no large icon is set.
        assertEquals(appIcon != 0 ? appIcon : android.R.drawable.ic_dialog_info, shown.getSmallIcon().getResId());
        assertNull(shown.getLargeIcon());
    }
}
