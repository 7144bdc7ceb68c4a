/*
 * Checks the Unity bridge from end to end. Start-up settings must reach the game info and the
 * server URLs, and plugin calls must answer Unity through UnitySendObject's game object and
 * callback method. Activity results must reach billing before the callback of the caller that
 * asked. The file also covers JoypleResult's once and copied-failure rules. The local ask helper
 * matches replies by callback id among the messages the host has sent to Unity. close() stops the
 * billing service and closes the host only when a test started one.
 */
package com.galvano.platform.unity;

import static org.junit.Assert.*;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.galvano.platform.billing.IIabService;
import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.JoypleLifeCycleManager;
import com.galvano.platform.common.core.ActivityResultHelper;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.permission.JoyplePermissionService;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.example.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    private UnityHost host;

    @After
    public void close() {
        // The billing singleton outlives each test, so a handler registered in one test is removed
        // here.
        JoypleBillingService.GetInstance().stopService();
        if (host != null) host.close();
    }

    /** Makes the call (callback id second) and returns Unity's reply to it. */
    private JSONObject ask(String line) throws Exception {
        host.call(line);
        // The callback id must be the second word of the line, directly after the command.
        final String cb = line.split(" ")[1];
        // Makes up to 100 rounds. Each round scans every message sent so far as game object,
        // method and JSON payload, then pumps the host for 300.
        for (int i = 0; i < 100; i++, host.pump(300)) {
            for (String[] m : host.messages()) {
                final JSONObject reply = new JSONObject(m[2]);
                if (cb.equals(reply.optString("callback_id"))) {
                    // A matching reply must go to the callback method of UnitySendObject's game
                    // object.
                    assertEquals(UnitySendObject.GAME_OBJECT + UnitySendObject.CALLBACK_METHOD, m[0] + m[1]);
                    return reply;
                }
            }
        }
        throw new AssertionError("no reply to " + cb);
    }

    @Test
    public void theGameStartsWithItsSettings() throws Exception {
        final Bundle settings = new Bundle();
        settings.putInt("game_code", 4242);
        settings.putString("client_secret", "s-4242");
        settings.putBoolean("live_server", true);
        settings.putBoolean("onestore_iap_release", true);
        // Each bundle value reaches JoypleGameInfoManager, and both the API and the IAA URLs point
        // at the host's server.
        host = UnityHost.start(settings);
        final JoypleGameInfoManager game = JoypleGameInfoManager.GetInstance();
        assertSame(host.activity, UnityPlayer.currentActivity);
        assertEquals(4242, game.getGameCode());
        assertEquals("s-4242", game.getClientSecret());
        assertTrue(game.isLiveServer() && game.isOneStoreIapRelease());
        assertEquals(host.server.url(), JoypleServer.getInstance().getApiServerUrl());
        assertEquals(host.server.url(), JoypleServer.getInstance().getIAAServerUrl());
        assertTrue(JoypleLifeCycleManager.getInstance().isForeground());
    }

    @Test
    public void pluginCallsAnswerUnity() throws Exception {
        host = UnityHost.start();
        JSONObject reply = ask("UserPlugin.RequestProfile br1");
        assertEquals(1, reply.getInt("status"));
        // A success carries the method signature text and error_code 0, with no error_message
        // field.
        assertEquals("RequestProfile(callbackId)", reply.getString("method"));
        assertEquals(0, reply.getInt("error_code"));
        assertFalse(reply.has("error_message"));
        final String userKey = reply.getJSONObject("data").getJSONObject("user_info").getString("userkey");

        reply = ask("UserPlugin.ReqeustDeleteGameCharacter br2 no-such-character");
        assertEquals(0, reply.getInt("status"));
        assertEquals(-301, reply.getInt("error_code"));
        assertEquals("character not found", reply.getString("error_message"));

        // The character JSON is quoted so that it arrives as one argument. IAA then gets the user
        // key and character br-c before Init.
        assertEquals(1, ask("UserPlugin.ReqeustUpdateGameCharacter br3 '{\"character_id\":\"br-c\",\"server_id\":\"s1\"}'").getInt("status"));
        host.call("IAAPlugin.SetUserInfo " + userKey + " br-c");
        assertEquals(1, ask("IAAPlugin.Init br4").getInt("status"));
        reply = ask("IAAPlugin.LoadRewardedAd br5 joyple_unit");
        assertEquals(1, reply.getInt("status"));
        assertEquals("joyple_unit", reply.getJSONObject("data").getString("joyple_ad_unit_id"));
        assertFalse(reply.getJSONObject("data").getString("uniq_id").isEmpty());
        host.call("IAAPlugin.RemoveAllAds");

        reply = ask("MessagePlugin.RequestPushStatus br6 " + userKey);
        assertEquals("RequestPushStatus(callbackID, userKey)", reply.getString("method"));
        assertTrue(reply.getJSONObject("data").has("status"));
    }

    @Test
    public void resultsReachBillingFirstThenTheCallerThatAsked() throws Exception {
        host = UnityHost.start();
        final List<Object> billing = new ArrayList<>(), seen = new ArrayList<>();
        // Only handleActivityResult is handled, recording the request code each time. It claims
        // the result only for 9301 by returning true.
        JoypleBillingService.GetInstance().startService((IIabService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IIabService.class}, (p, m, a) -> {
                    if (!m.getName().equals("handleActivityResult")) return null;
                    billing.add(a[0]);
                    return a[0].equals(9301);
                }), r -> { });
        final Intent data = new Intent().putExtra("k", "v");
        // Registers callbacks for 9301 and 9302, each recording code, resultCode and the k extra.
        for (int code : new int[]{9301, 9302}) {
            ActivityResultHelper.startActivityForResult(host.activity, code, new Intent("bridge.PICK"),
                    (resultCode, d) -> seen.add(code + ":" + resultCode + ":" + d.getStringExtra("k")));
        }
        host.activity.onActivityResult(9301, Activity.RESULT_OK, data);
        host.activity.onActivityResult(9302, Activity.RESULT_OK, data);
        host.activity.onActivityResult(9302, Activity.RESULT_CANCELED, data);
        // Billing saw all three results in order before any caller. 9301 was claimed, so its
        // callback did not run, and the second 9302 did not reach the callback again. RESULT_OK
        // shows as -1.
        assertEquals(List.of(9301, 9302, 9302), billing);
        assertEquals(List.of("9302:-1:v"), seen);
        JoypleBillingService.GetInstance().stopService();
        // With billing stopped, 9301 now reaches its own callback, and RESULT_CANCELED shows as 0.
        host.activity.onActivityResult(9301, Activity.RESULT_CANCELED, data);
        assertEquals(List.of("9302:-1:v", "9301:0:v"), seen);

        final List<JoypleResult<Void>> asked = new ArrayList<>();
        // The permission result is routed by request code 9303 to the callback that asked.
        JoyplePermissionService.GetInstance().requestPermission(host.activity, 9303, Manifest.permission.CAMERA, asked::add);
        host.activity.onRequestPermissionsResult(9303, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asked.get(0).isSuccess());
    }

    @Test
    public void resultRulesOnceAndCopiedFailure() {
        final List<JoypleResult<String>> got = new ArrayList<>();
        // once lets only the first result through, so the later success is dropped.
        final Function1<JoypleResult<String>, Unit> once = JoypleResult.once(r -> { got.add(r); return Unit.INSTANCE; });
        JoypleResult.onError(once, -7, "first");
        JoypleResult.onSuccess(once, "late");
        assertEquals(1, got.size());
        // GetFailResult copies the error code and message into a result of another content type,
        // with null content.
        final JoypleResult<Integer> copy = JoypleResult.GetFailResult(got.get(0));
        assertFalse(copy.isSuccess());
        assertNull(copy.getContent());
        assertEquals(-7, copy.getErrorCode());
        assertEquals("first", copy.getErrorMessage());
    }
}
