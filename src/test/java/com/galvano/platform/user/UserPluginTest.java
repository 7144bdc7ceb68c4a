/*
 * Drives UserPlugin commands through a Unity host against an in-process game server, covering the
 * profile and what it stores on the device, game character update and delete, friends, and the
 * invited-user count. host.ask returns a command's JSON reply and host.call a plain string result,
 * and host.server records each request by path. Before each test, the setup clears the SDK's
 * cached profile and current character, then signs up a fresh user and loads its tokens into the
 * session. This keeps the tests from seeing each other's state.
 */
package com.galvano.platform.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;

import com.galvano.gameserver.GameServer;
import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.model.local.JoypleData;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.core.JoypleSharedPreferenceManager;
import com.galvano.platform.example.UnityHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserPluginTest {
    /**
     * Each constant starts with a space and is wrapped in single quotes so it can be appended
     * after a request id such as "u1" as the JSON argument; C2 carries only an id and a level.
     */
    private static final String C1 = " '{\"character_id\":\"c1\",\"server_id\":\"s1\",\"name\":\"Hero\",\"level\":7}'";
    private static final String C2 = " '{\"character_id\":\"c2\",\"level\":3}'";
    private UnityHost host;
    private String key;

    @Before
    public void setUp() throws Exception {
        host = UnityHost.start();
        // JoypleData is a singleton that outlives a test, so its profile is cleared by reflection;
        // otherwise the first assertNull in getJoypleLocalUser could see an earlier test's
        // profile.
        final Field profile = JoypleData.class.getDeclaredField("mProfile");
        profile.setAccessible(true);
        profile.set(JoypleData.getInstance(), null);
        // Cleared for the same reason: reqeustDeleteGameCharacter expects null once its own
        // characters are gone.
        JoypleGameInfoManager.GetInstance().setCurGameCharacterInfo(null);
        key = signIn("Mia", "mia@example.com");
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Signs up on the server and restores the SDK session with the tokens it returned, so plugin
     * requests carry an access token the server accepts; a null email makes a guest account.
     */
    private String signIn(String nickname, String email) throws Exception {
        final JSONObject user = host.server.account.signUp(nickname, email);
        JoypleSession.restoreSessionByTokenInfo(user.getString("access_token"), user.getString("refresh_token"));
        return user.getString("userkey");
    }

    /**
     * Counts recorded requests to one path, which shows whether a character update reached the
     * server or was skipped.
     */
    private int sent(String path) {
        int n = 0;
        for (GameServer.Request r : host.server.requests) n += r.path.equals(path) ? 1 : 0;
        return n;
    }

    private static JoypleGameCharacter current() {
        return JoypleGameInfoManager.GetInstance().getCurGameCharacterInfo();
    }

    @Test
    public void getJoypleLocalUser() throws Exception {
        assertNull(host.call("UserPlugin.GetJoypleLocalUser"));
        final JSONObject data = host.ask("UserPlugin.RequestProfile p").getJSONObject("data");
        // After RequestProfile, the local user is the same JSON the reply held under "data".
        assertEquals(data.toString(), host.call("UserPlugin.GetJoypleLocalUser"));
    }

    @Test
    public void requestProfile() throws Exception {
        // nanoTime makes the token unique, so a match cannot come from another test.
        final String token = "token-" + System.nanoTime();
        host.ask("MessagePlugin.RequestRegisterPushToken t other " + token);
        final JSONObject reply = host.ask("UserPlugin.RequestProfile p");
        assertEquals(key, reply.getJSONObject("data").getJSONObject("user_info").getString("userkey"));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The progress dialog must have been shown during the request and dismissed by the time
        // the reply is back.
        assertTrue(dialog instanceof ProgressDialog && ShadowDialog.getShownDialogs().contains(dialog) && !dialog.isShowing());
        final SharedPreferences prefs = JoypleSharedPreferenceManager.getPreferences(host.activity);
        // Defaults to true so that a missing key fails; Mia signed up with an email, so she is not
        // a guest.
        assertFalse(prefs.getBoolean(JoypleSharedPreferenceManager.KEY_IS_GUEST, true));
        assertEquals("mia@example.com", prefs.getString(JoypleSharedPreferenceManager.KEY_LOGIN_EMAIL, null));
        assertEquals(key, JoypleGameInfoManager.GetInstance().getFirebaseAnalyticsUserKey());
        // The push token was registered before the profile was fetched; it must reach the server
        // under this userkey, and host.until is used because it may arrive after the reply.
        assertTrue(host.until(() -> host.server.push.tokens.containsKey(key)));
        assertEquals(token, host.server.push.tokens.get(key).optString("push_token"));
    }

    @Test
    public void profileFailureAndGuest() throws Exception {
        // The server never issued "old", so the call is refused; reissue with refresh token "old"
        // is then answered -5, which the plugin returns.
        JoypleSession.restoreSessionByTokenInfo("old", "old");
        final JSONObject failed = host.ask("UserPlugin.RequestProfile p1");
        assertEquals(-5, failed.getInt("error_code"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(JoypleData.getInstance().getProfile());
        signIn("Gus", null);
        host.ask("UserPlugin.RequestProfile p2");
        // Defaults to false so that a missing key fails; Gus has no email and is a guest.
        assertTrue(JoypleSharedPreferenceManager.getPreferences(host.activity).getBoolean(JoypleSharedPreferenceManager.KEY_IS_GUEST, false));
    }

    @Test
    public void reqeustUpdateGameCharacter() throws Exception {
        final String update = JoypleAccountAPI.UPDATE_GAME_CHARACTER_INFO_URI;
        assertEquals(1, host.ask("UserPlugin.ReqeustUpdateGameCharacter u1" + C1).getInt("status"));
        assertTrue(host.until(() -> sent(update) == 1));
        assertEquals("Hero", current().getName());
        // u2 repeats C1 and must not be sent again, while u3 differs and is sent, so the count
        // reaches 2 and not 3.
        host.ask("UserPlugin.ReqeustUpdateGameCharacter u2" + C1);
        host.ask("UserPlugin.ReqeustUpdateGameCharacter u3" + C2);
        assertTrue(host.until(() -> sent(update) == 2));
        host.ask("UserPlugin.RequestProfile p");
        host.ask("UserPlugin.ReqeustUpdateGameCharacter u4" + C1); // as the profile keeps it
        assertEquals("c1", current().getCharacterId());
        // Lets any delayed send run before checking that u4 was not sent.
        host.pump(1000);
        assertEquals(2, sent(update));
        // Unparsable character JSON is rejected with -611.
        final JSONObject bad = host.ask("UserPlugin.ReqeustUpdateGameCharacter u5 {bad");
        assertEquals(-611, bad.getInt("error_code"));
    }

    @Test
    public void reqeustDeleteGameCharacter() throws Exception {
        host.ask("UserPlugin.ReqeustUpdateGameCharacter u1" + C1);
        host.ask("UserPlugin.ReqeustUpdateGameCharacter u2" + C2);
        assertTrue(host.until(() -> sent(JoypleAccountAPI.UPDATE_GAME_CHARACTER_INFO_URI) == 2));
        // Both characters are now stored on the server under this game.
        host.pump(500);
        assertEquals(1, host.ask("UserPlugin.ReqeustDeleteGameCharacter d1 c1").getInt("status"));
        // Deleting the current character switches to the other stored one.
        assertEquals("c2", current().getCharacterId());
        assertEquals(1, host.ask("UserPlugin.ReqeustDeleteGameCharacter d2 c2").getInt("status"));
        assertNull(current());
        final JSONObject profile = host.ask("UserPlugin.RequestProfile p").getJSONObject("data");
        // The game entry stays in the profile with an empty character list.
        assertEquals(0, profile.getJSONArray("games").getJSONObject(0).getJSONArray("characters").length());
        final JSONObject again = host.ask("UserPlugin.ReqeustDeleteGameCharacter d3 c2");
        // The server answers -301 for a character it no longer holds.
        assertEquals("-301 character not found", again.getInt("error_code") + " " + again.getString("error_message"));
    }

    @Test
    public void friends() throws Exception {
        final String zed = host.server.account.signUp("Zed", null).getString("userkey");
        // The server matches nicknames case-insensitively and leaves out the searcher, so "zE"
        // finds only Zed.
        final JSONObject found = host.ask("UserPlugin.RequestSearchUsers s zE").getJSONObject("data").getJSONArray("users").getJSONObject(0);
        assertEquals(zed, found.getString("userkey"));
        assertEquals(1, host.ask("UserPlugin.ReqeustAddFriend a1 " + zed).getInt("status"));
        assertEquals(zed, host.ask("UserPlugin.RequestFriends f").getJSONObject("data").getJSONArray("friends").getJSONObject(0).getString("userkey"));
        assertEquals(1, host.ask("UserPlugin.RequestUpdateFriendStatus u " + zed + " 2").getInt("status"));
        final JSONObject friend = host.ask("UserPlugin.RequestRecommendFriends r").getJSONObject("data").getJSONArray("friends").getJSONObject(0);
        assertEquals(2, friend.getInt("f_status"));
        final JSONObject again = host.ask("UserPlugin.ReqeustAddFriend a2 " + zed);
        // Adding an existing friend gives status 0 with the server's -204.
        assertEquals("0 -204 already a friend", again.getInt("status") + " " + again.getInt("error_code") + " " + again.getString("error_message"));
    }

    @Test
    public void requestInvitedUserCount() throws Exception {
        // The server counts invited users as the size of the caller's friend list, so adding Ivy
        // makes it 1.
        host.ask("UserPlugin.ReqeustAddFriend a " + host.server.account.signUp("Ivy", null).getString("userkey"));
        final List<JoypleResult<JSONObject>> results = new ArrayList<>();
        // Calls the service directly and collects the callback's results, which arrive
        // asynchronously.
        JoypleUserService.GetInstance().requestInvitedUserCount(results::add);
        assertTrue(host.until(() -> !results.isEmpty()));
        assertEquals(1, results.get(0).getContent().getInt("invited_count"));
    }
}
