/*
 * Bridges Unity calls to the in-app ad SDK and answers each asynchronous request with a Unity
 * message tagged with the caller's callbackId. Loaded rewarded ads live in a concurrent map on a
 * singleton, keyed by random UUIDs. LoadRewardedAd stores an ad and returns its key as uniq_id,
 * Show looks the ad up by that key, and RewardDone or RemoveAllAds release and remove entries. The
 * expected order is Init, then LoadRewardedAd, then Show with the returned uniq_id, then
 * RewardDone. The remaining methods pass volume, user info, consent and debugger calls straight to
 * the SDK.
 */
package com.galvano.platform.unity.plugin;

import com.galvano.platform.Joyple;
import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;
import com.galvano.platform.iaa.AdNetworkType;
import com.galvano.platform.iaa.AdSkipEventType;
import com.galvano.platform.iaa.JoypleRewardedAd;
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus;
import com.galvano.platform.unity.UnityCommon;
import com.galvano.platform.unity.UnitySendObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAAPlugin extends UnityCommon {
    private final static String TAG = JoypleUtil.GetClassTagName(IAAPlugin.class);
    /**
     * Keys are the uniq_id strings handed to Unity. An entry stays until RewardDone removes it or
     * RemoveAllAds clears the map, and the concurrent map lets calls from different threads touch
     * it without extra locking.
     */
    private final Map<String, JoypleRewardedAd> mJoypleRewardedAds = new ConcurrentHashMap<>();

    public static IAAPlugin GetInstance() {
        return JoypleIAAPluginHolder.instance;
    }

    public static void Init(String callbackId) {
        JoypleLogger.i(TAG + "Init Version");
        JoypleLogger.v(TAG + "Init ( callbackId : %s )", callbackId);

        // On success the reply carries ad_network_adapter_statuses, a JSON array with one element
        // per adapter status: two adapters give a two-element array, and an empty list gives [].
        // On failure only the default fields built from the result are sent.
        Joyple.IAA.Init(getActivity(), result -> {
            final UnitySendObject.Builder builder =
                    UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,
                            "Init(callbackID)", result);

            if (result.isSuccess()) {
                JSONObject jsonObject = new JSONObject();
                JSONArray adNetworkAdapterStatusJson = new JSONArray();
                for (AdNetworkAdapterStatus status : result.getContent()) {
                    adNetworkAdapterStatusJson.put(status.getInfoJson());
                }

                try {
                    jsonObject.putOpt("ad_network_adapter_statuses", adNetworkAdapterStatusJson);
                } catch (Exception e) {
                }
                builder.responseData(jsonObject);
            }
            builder.build().SendUnityMessage();
        });
    }

    /**
     * public API.
     */
    public static void SetVolume(float level) {
        JoypleLogger.v(TAG + "SetVolume ( muted : %f )", level);
        Joyple.IAA.SetVolume(level);
    }

    /**
     * public API.
     */
    public static void SetUserInfo(String userKey, String characterId) {
        JoypleLogger.v(TAG + "SetUserInfo ( userKey : %s, characterID : %s )", userKey, characterId);
        Joyple.IAA.SetUserInfo(userKey, characterId);
    }

    /**
     * public API. (Load Rewarded Ad)
     */
    public static void LoadRewardedAd(String callbackId, String unitId) {
        JoypleLogger.v(TAG + "LoadRewardedAd ( callbackId : %s, unitId : %s)", callbackId, unitId);
        Joyple.IAA.LoadRewardedAd(getActivity(), unitId, result -> {

            final UnitySendObject.Builder builder =
                    UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,
                            "LoadRewardedAd(callbackID, unitId)", result);

            if (result.isSuccess()) {
                final JoypleRewardedAd joypleRewardedAd = result.getContent();

                // A fresh UUID per load means loading the same unitId twice yields two separate
                // entries with different keys, so Unity must keep each uniq_id to show or finish
                // that specific ad.
                final String uniqId = UUID.randomUUID().toString();
                GetInstance().mJoypleRewardedAds.put(uniqId, joypleRewardedAd);
                builder.responseData(joypleRewardedAd.getInfoJson());

                HashMap<String, Object> responseData = new HashMap<>();
                responseData.put("uniq_id", uniqId);

                builder.responseData(responseData);

            }

            builder.build().SendUnityMessage();
        });
    }

    public static void Show(String callbackId, String uniqId, String placement) {
        JoypleLogger.v(TAG + "Show ( callbackId : %s, uniqId : %s)", callbackId, uniqId);

        // The lookup misses when the key was never issued or was already removed by RewardDone or
        // RemoveAllAds. Unity then gets an immediate failure reply with code -5019, and the SDK is
        // never asked to show anything.
        final JoypleRewardedAd joypleRewardedAd = GetInstance().mJoypleRewardedAds.get(uniqId);
        if (joypleRewardedAd == null) {
            JoypleLogger.d(TAG + "uniqId( " + uniqId + " ) is empty!!!!");
            new UnitySendObject.Builder(callbackId, 0)
                    .methodName("Show(callbackID, uniqId)")
                    .errorCode(-5019)
                    .errorMessage("Ad object not found: It may have been deleted!!")
                    .build().SendUnityMessage();
            return;
        }

        // Showing does not remove the entry, so the same uniq_id still resolves afterwards until
        // RewardDone or RemoveAllAds runs.
        joypleRewardedAd.show(getActivity(), placement, result -> {

            final UnitySendObject.Builder builder =
                    UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,
                            "Show(callbackID, uniqId)", result);
            if (result.isSuccess()) {
                final JSONObject jsonObject = result.getContent().getInfoJson();
                builder.responseData(jsonObject);
            }
            builder.build().SendUnityMessage();
            return null;
        });
    }

    public static void RewardDone(String uniqId) {
        JoypleLogger.v(TAG + "Show ( uniqId : %s )", uniqId);

        final JoypleRewardedAd joypleRewardedAd = GetInstance().mJoypleRewardedAds.get(uniqId);
        if (joypleRewardedAd == null) {
            JoypleLogger.d(TAG + "uniqId( " + uniqId + " ) is empty!!!!");
            return;
        }

        // The ad is notified first and only then dropped from the map. After this, Show with the
        // same uniq_id gets the -5019 reply, and a repeated RewardDone just logs and returns.
        joypleRewardedAd.rewardDone();
        GetInstance().mJoypleRewardedAds.remove(uniqId);
    }

    public static void ShowMediationDebugger(int adNetworkType) {
        JoypleLogger.v(TAG + "ShowMediationDebugger ( adNetworkType : %d )", adNetworkType);
        AdNetworkType type = AdNetworkType.fromInt(adNetworkType);
        Joyple.IAA.ShowMediationDebugger(getActivity(), type);
    }


    public static boolean IsPrivacyOptionsRequirement() {
        JoypleLogger.v(TAG + "IsPrivacyOptionsRequirement ( %s )", Joyple.IAA.IsPrivacyOptionsRequirement());
        return Joyple.IAA.IsPrivacyOptionsRequirement();
    }

    public static boolean CanRequestAds() {
        JoypleLogger.v(TAG + "CanRequestAds ( %s )", Joyple.IAA.CanRequestAds());
        return Joyple.IAA.CanRequestAds();
    }

    public static void ShowPrivacyOptionsForm(String callbackId) {
        JoypleLogger.v(TAG + "ShowPrivacyOptionsForm ( callbackId : %s )", callbackId);
        Joyple.IAA.ShowPrivacyOptionsForm(getActivity(), new IJoypleResultCallback<Void>() {
            @Override
            public void onResult(JoypleResult<Void> result) {
                UnitySendObject.CreateDefaultSendObjectBuilder(callbackId,
                        "ShowPrivacyOptionsForm(callbackID)", result).build().SendUnityMessage();
            }
        });
    }


    /**
     * public API
     */
    public static void LogAdSkipEvent(int adSkipType, String placement) {
        JoypleLogger.v(TAG + "LogAdSkipEvent ( AdSkipType : %d, placement : %s )", adSkipType, placement);
        Joyple.IAA.LogAdSkipEvent(AdSkipEventType.fromInt(adSkipType), placement);
    }

    public static void RemoveAllAds() {
        JoypleLogger.v(TAG + "RemoveAllAds");
        // Every stored ad is released before the map is cleared, so no ad object is dropped
        // without a release call. All previously issued uniq_id values become unknown afterwards.
        for (JoypleRewardedAd rewardedAd : GetInstance().mJoypleRewardedAds.values()) {
            rewardedAd.release();
        }
        GetInstance().mJoypleRewardedAds.clear();
    }

    /**
     * Holder idiom: the JVM creates the single instance when this class is first loaded, which
     * happens on the first GetInstance call, and class loading makes that creation thread-safe.
     */
    private final static class JoypleIAAPluginHolder {
        public final static IAAPlugin instance = new IAAPlugin();
    }
}
