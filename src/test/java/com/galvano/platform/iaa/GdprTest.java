/*
 * Tests IAAPlugin's consent handling, with ConsentInformation's static status set per test and
 * helpers from AdNetworkHost. While consent is required, a MAX unit loads at once as a delayed ad,
 * and the consent and the real load happen at Show; the in-house unit is not delayed. The second
 * test checks the privacy options calls after a failed Init and after a working one.
 */
package com.galvano.platform.iaa;

import static org.junit.Assert.assertEquals;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.galvano.gameserver.GameServer;
import com.google.android.ump.ConsentInformation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GdprTest extends AdNetworkHost {
    @Test
    public void gdprDelayedAdAsksConsentAtShow() throws Exception {
        start(null);
        ConsentInformation.status = ConsentInformation.ConsentStatus.REQUIRED;
        init("i1");
        final String unit = unit(3);
        assertEquals(true, host.ask("IAAPlugin.LoadRewardedAd l1 " + unit).getJSONObject("data").getBoolean("is_gdpr_delay"));
        assertEquals(false, host.ask("IAAPlugin.LoadRewardedAd l2 joyple_unit").getJSONObject("data").getBoolean("is_gdpr_delay"));
        // A failed load after consent answers the show, and the next show still runs.
        host.ask("IAAPlugin.LoadRewardedAd l0 " + unit);
        // With MAX loads failing, showing the delayed ad l0 answers with error 204 instead of a
        // reward.
        MaxRewardedAd.failLoads = true;
        assertEquals(204, host.ask("IAAPlugin.Show s0 $l0.uniq_id menu").getInt("error_code"));
        MaxRewardedAd.failLoads = false;
        final JSONObject item = host.ask("IAAPlugin.Show s1 $l1.uniq_id menu").getJSONObject("data");
        assertEquals("Reward 10", item.getString("item_id") + " " + item.getInt("count"));
        // The show obtained consent, so the status is now OBTAINED and the completion was logged
        // for MAX.
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, ConsentInformation.status);
        assertEquals("MAX", events("COMPLETED", 1).get(0).getString("ad_network"));
        // RewardDone releases the real ad, so the unit loads again, now without delay.
        host.call("IAAPlugin.RewardDone $l1.uniq_id");
        assertEquals(false, host.ask("IAAPlugin.LoadRewardedAd l3 " + unit).getJSONObject("data").getBoolean("is_gdpr_delay"));
    }

    @Test
    public void privacyOptionsAnswerFromConsentSdk() throws Exception {
        start(null);
        // The ad-networks route failing makes Init answer status 0, and the privacy form is then
        // refused with -5012.
        host.server.route("/v2/ad-networks", req -> GameServer.fail(-1, "DOWN"));
        assertEquals(0, host.ask("IAAPlugin.Init i1").getInt("status"));
        assertEquals(-5012, host.ask("IAAPlugin.ShowPrivacyOptionsForm p1").getInt("error_code"));
        host.close();
        start(null);
        ConsentInformation.status = ConsentInformation.ConsentStatus.REQUIRED;
        init("i2");
        assertEquals(true, host.call("IAAPlugin.IsPrivacyOptionsRequirement"));
        assertEquals(false, host.call("IAAPlugin.CanRequestAds"));
        // Ads can be requested only after the privacy form has been shown and answered with status
        // 1.
        assertEquals(1, host.ask("IAAPlugin.ShowPrivacyOptionsForm p2").getInt("status"));
        assertEquals(true, host.call("IAAPlugin.CanRequestAds"));
    }
}
