package com.galvano.platform.iaa;

import android.os.Bundle;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.galvano.platform.example.UnityHost;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;

import java.util.List;

/** The game started through UnityHost for the ad network tests; stand-in switches are reset after each test. */
public abstract class AdNetworkHost {
    private static int sSeq;
    protected UnityHost host;

    protected void start(String testInitFail) throws Exception {
        final Bundle settings = new Bundle();
        if (testInitFail != null) settings.putString("iaa_test_init_fail", testInitFail);
        host = UnityHost.start(settings);
        host.call("IAAPlugin.SetUserInfo 30001 c1");
    }

    @After
    public void reset() throws Exception {
        RewardedAd.failLoads = RewardedAd.closeBeforeReward = RewardedAd.clickDuringShow = false;
        MaxRewardedAd.failLoads = MaxRewardedAd.closeBeforeReward = MaxRewardedAd.clickDuringShow = false;
        ConsentInformation.status = ConsentInformation.ConsentStatus.NOT_REQUIRED;
        host.call("IAAPlugin.RemoveAllAds");
        host.close();
    }


    /** Init's statuses as "type:error_code" joined by spaces. */
    protected String init(String cb) throws Exception {
        final JSONArray statuses = host.ask("IAAPlugin.Init " + cb).getJSONObject("data").getJSONArray("ad_network_adapter_statuses");
        final StringBuilder s = new StringBuilder();
        for (int i = 0; i < statuses.length(); i++) {
            s.append(i > 0 ? " " : "").append(statuses.getJSONObject(i).getInt("ad_network_type")).append(':')
                    .append(statuses.getJSONObject(i).getInt("error_code"));
        }
        return s.toString();
    }

    /** A new mediation unit on the ad server trying these ad_network_types in order. */
    protected String unit(int... types) throws Exception {
        final String id = "adnet_unit" + ++sSeq;
        final JSONArray networks = new JSONArray();
        for (int type : types) networks.put(new JSONObject().put("ad_network_type", type).put("ad_network_ad_unit_id", id + "-" + type));
        host.server.ads.putUnit(id, new JSONObject().put("ad_type", 1).put("ad_networks", networks));
        return id;
    }

    /** The ad events of this type received by the ad server, waiting until there are n. */
    protected List<JSONObject> events(String type, int n) {
        host.until(() -> host.server.ads.events(type).size() >= n);
        return host.server.ads.events(type);
    }
}
