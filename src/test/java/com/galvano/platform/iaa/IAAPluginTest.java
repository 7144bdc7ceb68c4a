/*
 * Tests IAAPlugin's rewarded ads from the in-house network, reported as JOYPLE, and from the
 * unit's DEFAULT video. Commands go to the game through UnityHost, and the test reads replies
 * along with the ad events and requests the game server recorded; each test gets a fresh host.
 * ready sets user key 10001 and character c1 and requires Init to succeed, load requires status 1
 * and returns the reply's data, and page sends the player's action to the shown ad page. The cases
 * cover init statuses, what a load sends, buffering, the default video fallback, rewards,
 * forgetting ids, skip logging and error codes.
 */
package com.galvano.platform.iaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galvano.gameserver.GameServer;
import com.galvano.platform.common.internal.file.DiskCache;
import com.galvano.platform.example.UnityHost;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Rewarded ads through IAAPlugin: the in-house network and the default video, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IAAPluginTest {
    private UnityHost host;

    @Before
    public void setUp() throws Exception {
        host = UnityHost.start();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The ad events of this type, once n of them reached the server. */
    private List<JSONObject> events(String type, int n) {
        host.until(() -> host.server.ads.events(type).size() >= n);
        return host.server.ads.events(type);
    }

    private void ready() throws Exception {
        host.call("IAAPlugin.SetUserInfo 10001 c1");
        assertEquals(1, host.ask("IAAPlugin.Init init").getInt("status"));
    }

    private JSONObject load(String cb, String unit) throws Exception {
        JSONObject r = host.ask("IAAPlugin.LoadRewardedAd " + cb + " " + unit);
        assertEquals(r.toString(), 1, r.getInt("status"));
        return r.getJSONObject("data");
    }

    /** The player acting on the shown ad page (the screen first comes up). */
    private void page(String message) throws Exception {
        host.pump(3000);
        // The message is the action the page reports, such as StoreView, Reward or Close.
        host.call("@page JoypleData.joypleResponse " + message);
    }

    private static int code(JSONObject reply) throws Exception {
        return reply.getInt("error_code");
    }

    @Test
    public void initAnswersOneStatusPerServerNetwork() throws Exception {
        // setNetworks(3, 1) has the server list MAX and then type 1, and Init answers one status
        // per network in that order.
        host.server.ads.setNetworks(3, 1);
        JSONArray statuses = host.ask("IAAPlugin.Init i1").getJSONObject("data").getJSONArray("ad_network_adapter_statuses");
        assertEquals(2, statuses.length());
        assertEquals("MAX", statuses.getJSONObject(0).getString("ad_network_name"));
        assertEquals(1, statuses.getJSONObject(1).getInt("ad_network_type"));
        assertEquals(1, statuses.getJSONObject(1).getInt("status"));
    }

    @Test
    public void loadUsesVolumeAndUserInfo() throws Exception {
        host.call("IAAPlugin.SetVolume 0.5");
        ready();
        load("l1", "joyple_unit");
        // The first recorded ads request shows what load sent: user key 10001 as a parameter and
        // character c1 in the game-user-info header, with server_id empty since none was set.
        GameServer.Request req = host.server.requests.stream().filter(r -> r.path.equals("/v2.1/ads")).findFirst().get();
        assertEquals("10001", req.params.get("userkey"));
        assertEquals("character_id=c1;server_id=;", req.headers.get("game-user-info"));
        // The last media player created plays this ad's clip, and its left volume is the 0.5 set
        // before Init.
        assertEquals(0.5f, shadowOf(host.players.get(host.players.size() - 1)).getLeftVolume(), 0);
    }

    /** A streamed clip is ready once enough of it is buffered to reach the reward time, not when it is prepared. */
    @Test
    public void streamedAdLoadsOnceBufferedToTheRewardTime() throws Exception {
        ready();
        // 30-second clip, reward at 5 s: 17% is needed.
        host.streamBuffered = 10;
        host.call("IAAPlugin.LoadRewardedAd l1 joyple_unit");
        host.pump(3000);
        // At 10 percent buffered, below the 17 needed, 3 seconds of pumping bring no message about
        // l1; at 20 the reply arrives with status 1.
        assertFalse(host.messages().stream().anyMatch(m -> m[2].contains("\"l1\"")));
        host.streamBuffered = 20;
        assertEquals(1, host.reply("l1").getInt("status"));
    }

    @Test
    public void loadServesInHouseAdOrDefaultVideo() throws Exception {
        ready();
        JSONObject ad = load("l1", "joyple_unit");
        assertEquals("JOYPLE", ad.getString("iaa_type"));
        assertEquals("joyple_unit", ad.getString("joyple_ad_unit_id"));
        // 36 is the length of a UUID's hyphenated text form.
        assertEquals(36, ad.getString("uniq_id").length());
        assertFalse(ad.getString("log_id").isEmpty());

        // The in-house clip can't be played: the unit's default video and page are fetched and served instead.
        String url = host.server.url();
        // Registering an IOException for the clip's URL makes the shadow player fail to open it,
        // so the load logs LOAD_FAILED for JOYPLE with -5103 and falls back to DEFAULT.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url + "/ads/missing.mp4"), new IOException("404"));
        assertEquals("DEFAULT", load("l2", "default_unit").getString("iaa_type"));
        JSONObject failed = events("LOAD_FAILED", 1).get(0);
        assertEquals("JOYPLE", failed.getString("ad_network"));
        assertEquals("-5103", failed.getString("error_code"));
        // Both the default video and its page are stored in the iaa disk cache, keyed by their
        // URLs.
        DiskCache cache = DiskCache.openCache(host.activity, "iaa");
        assertNotNull(cache.getCacheFile(url + "/ads/default.mp4"));
        assertNotNull(cache.getCacheFile(url + "/ads/default.html"));
        // The DEFAULT ad pays 10 after Reward and then Close, and its SHOWED event has ad_type 3.
        host.call("IAAPlugin.Show s2 $l2.uniq_id main_menu");
        page("Reward");
        page("Close");
        assertEquals(10, host.reply("s2").getJSONObject("data").getInt("count"));
        assertEquals(3, events("SHOWED", 1).get(0).getInt("ad_type"));
    }

    @Test
    public void showGivesRewardAndLogsEvents() throws Exception {
        ready();
        load("l1", "joyple_unit");
        host.call("IAAPlugin.Show s1 $l1.uniq_id main_menu");
        // Two StoreView actions yield only one CLICKED event, as checked below; Reward and then
        // Close end the show with 10 gem.
        page("StoreView");
        page("StoreView");
        page("Reward");
        page("Close");
        JSONObject reward = host.reply("s1").getJSONObject("data");
        assertEquals("gem", reward.getString("item_id"));
        assertEquals(10, reward.getInt("count"));
        assertEquals("main_menu", events("SHOWED", 1).get(0).getString("placement"));
        assertEquals(1, events("CLICKED", 1).size());
        assertEquals(1, events("COMPLETED", 1).size());

        // An ad-free placement: the reward comes without the screen.
        load("l2", "joyple_unit");
        assertEquals(10, host.ask("IAAPlugin.Show s2 $l2.uniq_id ad_free").getJSONObject("data").getInt("count"));
    }

    @Test
    public void rewardDoneAndRemoveAllAdsForgetIds() throws Exception {
        ready();
        load("l1", "joyple_unit");
        // RewardDone logs EARNED_REWARD with the load's log id, log-1 from the server, and forgets
        // the id, so showing it gives -5019.
        host.call("IAAPlugin.RewardDone $l1.uniq_id");
        assertEquals("log-1", events("EARNED_REWARD", 1).get(0).getString("log_id"));
        assertEquals(-5019, code(host.ask("IAAPlugin.Show s1 $l1.uniq_id main_menu")));

        load("l2", "joyple_unit");
        load("l3", "joyple_unit");
        // RemoveAllAds forgets every loaded id at once, both l2 and l3.
        host.call("IAAPlugin.RemoveAllAds");
        assertEquals(-5019, code(host.ask("IAAPlugin.Show s2 $l2.uniq_id main_menu")));
        assertEquals(-5019, code(host.ask("IAAPlugin.Show s3 $l3.uniq_id main_menu")));
    }

    @Test
    public void logAdSkipEventSendsReasonAndPlacement() throws Exception {
        ready();
        host.call("IAAPlugin.LogAdSkipEvent 1 shop");
        host.until(() -> !host.server.ads.skips.isEmpty());
        JSONObject skip = host.server.ads.skips.get(0);
        // Reason 1 is sent as USER_CANCEL, together with the placement and the user key set by
        // ready.
        assertEquals("USER_CANCEL", skip.getString("ad_skip_reason_type"));
        assertEquals("shop", skip.getString("placement"));
        assertEquals("10001", skip.getString("userkey"));
    }

    @Test
    public void errorCodes() throws Exception {
        GameServer server = host.server;
        host.call("IAAPlugin.SetUserInfo 10001 c1");
        // A failed init leaves the SDK uninitialised.
        server.route("/v2/ad-networks", req -> GameServer.fail(-300, "DOWN"));
        // The server's -300 passes through as Init's error code, and a load afterwards gets -5012.
        assertEquals(-300, code(host.ask("IAAPlugin.Init i1")));
        assertEquals(-5012, code(host.ask("IAAPlugin.LoadRewardedAd l1 joyple_unit")));

        CountDownLatch gate = new CountDownLatch(1);
        server.route("/v2/ad-networks", req -> {
            gate.await(30, TimeUnit.SECONDS);
            return GameServer.ok(new JSONObject().put("ad_networks", server.ads.networks));
        });
        // The gated route keeps Init i2 running, so i3 is refused with -5017; releasing the gate
        // lets i2 finish with status 1.
        host.call("IAAPlugin.Init i2");
        assertEquals(-5017, code(host.ask("IAAPlugin.Init i3")));
        gate.countDown();
        assertEquals(1, host.reply("i2").getInt("status"));

        // Passing null as the user key gives -5002 on load, and as the character id gives -5003;
        // both are set again afterwards.
        host.call("IAAPlugin.SetUserInfo null c1");
        assertEquals(-5002, code(host.ask("IAAPlugin.LoadRewardedAd l2 joyple_unit")));
        host.call("IAAPlugin.SetUserInfo 10001 null");
        assertEquals(-5003, code(host.ask("IAAPlugin.LoadRewardedAd l3 joyple_unit")));
        host.call("IAAPlugin.SetUserInfo 10001 c1");

        // A load refused while another runs leaves that one's guard in place.
        CountDownLatch adGate = new CountDownLatch(1);
        // The route holds the ads request until adGate opens, then answers with a copy of the
        // unit's data whose log_id is gated.
        server.route("/v2.1/ads", req -> {
            adGate.await(30, TimeUnit.SECONDS);
            return GameServer.ok(new JSONObject(server.ads.units.get(req.params.get("ad_unit_id")).toString()).put("log_id", "gated"));
        });
        host.call("IAAPlugin.LoadRewardedAd l4 joyple_unit");
        // l6 gets -5017 just as l5 did, so the first refusal did not release l4's guard; once l4
        // finishes, l7 loads normally.
        assertEquals(-5017, code(host.ask("IAAPlugin.LoadRewardedAd l5 joyple_unit")));
        assertEquals(-5017, code(host.ask("IAAPlugin.LoadRewardedAd l6 joyple_unit")));
        adGate.countDown();
        assertEquals(1, host.reply("l4").getInt("status"));
        load("l7", "joyple_unit");

        // While s1's page is up another Show gets -5013; closing before Reward ends s1 with -5006
        // and logs a STOPPED event with that code.
        host.call("IAAPlugin.Show s1 $l4.uniq_id main_menu");
        assertEquals(-5013, code(host.ask("IAAPlugin.Show s2 $l7.uniq_id main_menu")));
        page("Close");
        assertEquals(-5006, code(host.reply("s1")));
        assertTrue(events("STOPPED", 2).stream().anyMatch(e -> e.optString("error_code").equals("-5006")));
        // Showing an ad that was already shown gives -5005, and an id that was never loaded gives
        // -5019.
        assertEquals(-5005, code(host.ask("IAAPlugin.Show s3 $l4.uniq_id main_menu")));
        assertEquals(-5019, code(host.ask("IAAPlugin.Show s4 no-such-id main_menu")));

        // Neither the in-house clip nor the default video can be had.
        String url = server.url();
        ShadowMediaPlayer.addException(DataSource.toDataSource(url + "/ads/missing.mp4"), new IOException("404"));
        // gone_unit copies default_unit but points its default video at a path the server does not
        // serve, so with the clip failing too the load ends with -500, the code FileLoader gives
        // for an unreadable URL.
        server.ads.putUnit("gone_unit", new JSONObject(server.ads.units.get("default_unit").toString()).put("default_video_url", url + "/ads/gone.mp4"));
        assertEquals(-500, code(host.ask("IAAPlugin.LoadRewardedAd l8 gone_unit")));
    }
}
