package com.galvano.gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the ad server (not the real server): the paths of JoypleIAAServerApi, state kept in memory.
 * ad_network_type: 1 in-house (JOYPLE), 2 AdMob, 3 MAX; a unit's ad_type 2 is an in-house ad, any other a
 * mediation unit whose ad_networks are tried in order. Default units: "joyple_unit" (in-house; placement
 * "ad_free" rewards without the ad), "admob_unit", "max_unit", "mediation_unit" (AdMob then MAX) and
 * "default_unit" (an in-house campaign whose video is not served, so it falls back to the default video).
 * The clips served are stand-in bytes, not a real video: a device needs a real clip put with serveFile.
 */
public final class AdRoutes {
    /** The page an in-house ad shows over its video; it speaks to the SDK through JoypleData.joypleResponse. */
    public static final String TEMPLATE_HTML = "<html><body style='margin:0;color:#fff;font-family:sans-serif'>"
            + "<div style='position:absolute;top:8px;right:8px'><span id='t'></span> <button id='m' onclick=\"send('Mute')\">"
            + "</button> <button onclick=\"send('Close')\">Close</button></div>"
            + "<button style='position:absolute;bottom:16px;right:16px' onclick=\"send('StoreView')\">Install</button><script>"
            + "var rewardTime=0,rewarded=false;function send(m){JoypleData.joypleResponse(m);}"
            + "function setRewardTime(t){rewardTime=parseInt(t);}"
            + "function setPlayTime(t){t=parseInt(t);if(!rewarded&&t>=rewardTime){rewarded=true;send('Reward');}"
            + "document.getElementById('t').innerText=rewarded?'':(rewardTime-t)+'s';}"
            + "function videoSoundToggle(muted){document.getElementById('m').innerText=muted?'Sound off':'Sound on';}"
            + "</script></body></html>";

    /** The networks the SDK is told to set up at init ({"ad_network_type"}). */
    public final JSONArray networks = new JSONArray();
    /** unit id → the ad data served for it (a fresh log_id is added to each load's copy). */
    public final Map<String, JSONObject> units = new ConcurrentHashMap<>();
    /** Every ad event received: its JSON, plus "ad_network" (the name in the path). */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Every skip log received ({"userkey", "ad_skip_reason_type", "placement"}). */
    public final List<JSONObject> skips = new CopyOnWriteArrayList<>();
    private final AtomicInteger mLogIds = new AtomicInteger();

    public AdRoutes(GameServer server) {
        String url = server.url();
        byte[] clip = "stand-in clip".getBytes(StandardCharsets.UTF_8);
        server.serveFile("/ads/joyple.mp4", "video/mp4", clip);
        server.serveFile("/ads/default.mp4", "video/mp4", clip);
        server.serveFile("/ads/default.html", "text/html", TEMPLATE_HTML.getBytes(StandardCharsets.UTF_8));
        try {
            setNetworks(1, 2, 3);
            JSONObject inHouse = new JSONObject().put("ad_type", 2).put("campaign_id", "1001").put("campaign_ad_id", "2001")
                    .put("video_url", url + "/ads/joyple.mp4").put("ad_template_html", TEMPLATE_HTML)
                    .put("landing_url", url + "/ads/landing").put("time_to_reward", 5)
                    .put("reward", new JSONObject().put("item_id", "gem").put("count", 10))
                    .put("ad_free_placements", new JSONArray().put("ad_free"));
            putUnit("joyple_unit", inHouse);
            putUnit("admob_unit", mediation(new JSONObject().put("ad_network_type", 2).put("ad_network_ad_unit_id", "admob-rewarded-1")));
            putUnit("max_unit", mediation(new JSONObject().put("ad_network_type", 3).put("ad_network_ad_unit_id", "max-rewarded-1")));
            putUnit("mediation_unit", mediation(new JSONObject().put("ad_network_type", 2).put("ad_network_ad_unit_id", "admob-rewarded-2"),
                    new JSONObject().put("ad_network_type", 3).put("ad_network_ad_unit_id", "max-rewarded-2")));
            putUnit("default_unit", new JSONObject(inHouse.toString()).put("video_url", url + "/ads/missing.mp4")
                    .put("default_video_url", url + "/ads/default.mp4").put("default_video_html", url + "/ads/default.html")
                    .put("default_ad_time_to_reward", 5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        server.route("/v2/ad-networks", req -> GameServer.ok(new JSONObject().put("ad_networks", new JSONArray(networks.toString()))));
        server.route("/v2.1/ads", req -> {
            String unitId = req.params.get("ad_unit_id");
            if (isEmpty(unitId) || isEmpty(req.params.get("userkey"))) {
                return GameServer.fail(-100, "INVALID_PARAMETER");
            }
            JSONObject unit = units.get(unitId);
            if (unit == null) {
                return GameServer.fail(-200, "AD_UNIT_NOT_FOUND");
            }
            return GameServer.ok(new JSONObject(unit.toString()).put("log_id", "log-" + mLogIds.incrementAndGet()));
        });
        server.routePrefix("/v2/logs/ad-network-types/", req -> {
            JSONObject event = new JSONObject(req.params);
            events.add(event.put("ad_network", req.path.substring("/v2/logs/ad-network-types/".length())));
            return GameServer.ok(new JSONObject());
        });
        server.route("/v2/logs/unmonetized-ad", req -> {
            if (isEmpty(req.params.get("ad_skip_reason_type"))) {
                return GameServer.fail(-100, "INVALID_PARAMETER");
            }
            skips.add(new JSONObject(req.params));
            return GameServer.ok(new JSONObject());
        });
    }

    /** Sets the ad data served for a unit: the JSON that JoypleIAADataFactory reads. */
    public void putUnit(String unitId, JSONObject data) {
        units.put(unitId, data);
    }

    /** Sets the networks listed at init, by ad_network_type. */
    public void setNetworks(int... adNetworkTypes) throws Exception {
        while (networks.length() > 0) {
            networks.remove(0);
        }
        for (int type : adNetworkTypes) {
            networks.put(new JSONObject().put("ad_network_type", type));
        }
    }

    /** The events received with this ad_event_type, in order. */
    public List<JSONObject> events(String adEventType) {
        List<JSONObject> found = new CopyOnWriteArrayList<>();
        for (JSONObject event : events) {
            if (adEventType.equals(event.optString("ad_event_type"))) {
                found.add(event);
            }
        }
        return found;
    }

    private static JSONObject mediation(JSONObject... adNetworks) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject adNetwork : adNetworks) {
            array.put(adNetwork);
        }
        return new JSONObject().put("ad_type", 1).put("ad_networks", array);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
