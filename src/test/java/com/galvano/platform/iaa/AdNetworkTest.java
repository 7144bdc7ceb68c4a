/*
 * Covers rewarded ads through the AdMob and AppLovin MAX adapters, driven by IAAPlugin commands on
 * the game that AdNetworkHost starts. Tests may start it with the iaa_test_init_fail setting, run
 * Init, and create ad server units that list ad_network_type numbers in load order. They flip
 * static flags on RewardedAd, MaxRewardedAd and ConsentInformation to fail loads, close ads early,
 * click during a show or require consent. Results come from command replies and from the server's
 * ad events, which network sums up per network and error code.
 */
package com.galvano.platform.iaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.iaa.max.MaxMediationImpl;
import com.galvano.platform.iaa.model.JoypleIAAMediationData;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkTest extends AdNetworkHost {
    @Test
    public void initReportsEachNetworkStatus() throws Exception {
        start(null);
        assertEquals("1:0 2:0 3:0", init("i1"));
        // With consent required, types 2 and 3 report -5200 while type 1 still reports 0.
        ConsentInformation.status = ConsentInformation.ConsentStatus.REQUIRED;
        assertEquals("1:0 2:-5200 3:-5200", init("i2"));
        host.close();
        // The game is restarted with the ADMOB,MAX switch, under which type 2 reports -5010 and
        // type 3 reports -5016.
        start("ADMOB,MAX");
        assertEquals("1:0 2:-5010 3:-5016", init("i3"));
    }

    @Test
    public void mediationLoadTriesNetworksInServerOrder() throws Exception {
        start(null);
        init("i1");
        final String unit = unit(2, 3);
        // With AdMob loads failing the unit falls through from type 2 to type 3, and the one
        // LOAD_FAILED event is ADMOB's with error code 3.
        RewardedAd.failLoads = true;
        assertEquals("MAX", host.ask("IAAPlugin.LoadRewardedAd l1 " + unit).getJSONObject("data").getString("iaa_type"));
        assertEquals("ADMOB3", network("LOAD_FAILED", 1));
        // Loading the unit again before its ad is released is refused with -5018; after
        // RemoveAllAds the same unit loads.
        assertEquals(-5018, host.ask("IAAPlugin.LoadRewardedAd l2 " + unit).getInt("error_code"));
        host.call("IAAPlugin.RemoveAllAds");
        assertEquals(1, host.ask("IAAPlugin.LoadRewardedAd l3 " + unit).getInt("status"));
    }

    @Test
    public void showThroughAdmobAndMax() throws Exception {
        start(null);
        init("i1");
        RewardedAd.clickDuringShow = MaxRewardedAd.clickDuringShow = true;
        for (int type = 2; type <= 3; type++) {
            final String unit = unit(type);
            host.ask("IAAPlugin.LoadRewardedAd l" + type + " " + unit);
            // Show names the ad by the uniq_id from the reply to load l<type>; with click during
            // show on, it pays the reward and logs a click.
            final JSONObject item = host.ask("IAAPlugin.Show s" + type + " $l" + type + ".uniq_id menu").getJSONObject("data");
            assertEquals("Reward 10", item.getString("item_id") + " " + item.getInt("count"));
            assertEquals(-5005, host.ask("IAAPlugin.Show t" + type + " $l" + type + ".uniq_id menu").getInt("error_code"));
            // With close before reward on, a fresh ad's show ends with -5006, and the flag is
            // turned off before the next type.
            RewardedAd.closeBeforeReward = MaxRewardedAd.closeBeforeReward = true;
            host.ask("IAAPlugin.LoadRewardedAd m" + type + " " + unit);
            assertEquals(-5006, host.ask("IAAPlugin.Show u" + type + " $m" + type + ".uniq_id menu").getInt("error_code"));
            RewardedAd.closeBeforeReward = MaxRewardedAd.closeBeforeReward = false;
        }
        // Each network had two shows, one rewarded and one closed early, so SHOWED, CLICKED and
        // AD_VALUE_RECEIVED reach 4 events in all, but COMPLETED only 2.
        for (String event : new String[]{"SHOWED", "CLICKED", "COMPLETED", "AD_VALUE_RECEIVED"}) {
            assertEquals(event, "ADMOB MAX", network(event, event.equals("COMPLETED") ? 2 : 4));
        }
        assertEquals("ADMOB-5006 MAX-5006", network("STOPPED", 2));
        // Each of the 4 paid events carries 2500 value_micros, whichever network sent it.
        for (JSONObject value : events("AD_VALUE_RECEIVED", 4)) {
            assertEquals(value.getString("ad_network"), 2500, value.getLong("value_micros"));
        }
    }

    /** Consent the consent service could not settle: no network starts or asks for an ad, as at init. */
    @Test
    public void loadWithoutConsentIsRefused() throws Exception {
        start(null);
        ConsentInformation.status = ConsentInformation.ConsentStatus.UNKNOWN;
        assertEquals("1:0 2:-5200 3:-5200", init("i1"));
        assertEquals(-5200, host.ask("IAAPlugin.LoadRewardedAd l1 " + unit(2, 3)).getInt("error_code"));
        assertEquals("ADMOB-5200 MAX-5200", network("LOAD_FAILED", 2));
    }

    /** Two MAX loads in flight at once (a consent-delayed show loads beside the game's own load): each ends its own timeout. */
    @Test
    public void overlappingMaxLoadsEachEndTheirOwnTimeout() throws Exception {
        start(null);
        init("i1");
        // Threads alive before the loads are noted, so that only Timer threads started by these
        // two loads are checked.
        final Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The MAX adapter is called directly rather than through IAAPlugin, so the two loads run
        // at the same time.
        final MaxMediationImpl max = new MaxMediationImpl();
        final List<JoypleResult<JoypleRewardedAd>> results = new CopyOnWriteArrayList<>();
        for (String id : new String[]{"overlap-a", "overlap-b"}) {
            final JSONObject data = new JSONObject().put("joyple_ad_unit_id", id);
            max.loadRewardedAd(host.activity, new JoypleIAAMediationData(data, new JSONObject().put("ad_network_type", AdNetworkType.MAX.getTypeValue()).put("ad_network_ad_unit_id", id)),
                    result -> { results.add(result); return Unit.INSTANCE; });
        }
        host.until(() -> results.size() == 2);
        assertEquals(2, results.stream().filter(JoypleResult::isSuccess).count());
        // Each new Timer thread gets 5 seconds to end after both loads succeeded; one still alive
        // means a load's timeout kept running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer")) {
                thread.join(5000);
                assertFalse(thread.getName(), thread.isAlive());
            }
        }
    }

    @Test
    public void showMediationDebuggerOpensTheNetworksDebugger() throws Exception {
        start(null);
        init("i1");
        final int inspector = MobileAds.adInspectorOpens, debugger = AppLovinSdk.mediationDebuggerOpens;
        host.call("IAAPlugin.ShowMediationDebugger 2");
        // After the pump only the inspector count has risen by one; the MAX debugger count stays
        // unchanged until type 3 is asked for.
        host.pump(1000);
        assertEquals(inspector + 1, MobileAds.adInspectorOpens);
        assertEquals(debugger, AppLovinSdk.mediationDebuggerOpens);
        host.call("IAAPlugin.ShowMediationDebugger 3");
        assertEquals(debugger + 1, AppLovinSdk.mediationDebuggerOpens);
    }

    /** The QA switch fails loads too: each network's failure is logged and the last one is the answer. */
    @Test
    public void testInitFailSwitchFailsLoads() throws Exception {
        start("ADMOB,MAX");
        init("i1");
        assertEquals(-5016, host.ask("IAAPlugin.LoadRewardedAd l1 " + unit(2, 3)).getInt("error_code"));
        assertEquals("ADMOB-5010 MAX-5016", network("LOAD_FAILED", 2));
    }

    /** The networks (sorted) of the events of a type with their error codes, waiting until there are n. */
    private String network(String type, int n) throws Exception {
        // The TreeSet sorts and drops duplicates, so four events from two networks read ADMOB MAX,
        // and optString adds nothing when an event has no error_code.
        final java.util.TreeSet<String> names = new java.util.TreeSet<>();
        for (JSONObject e : events(type, n)) names.add(e.getString("ad_network") + e.optString("error_code"));
        return String.join(" ", names);
    }
}
