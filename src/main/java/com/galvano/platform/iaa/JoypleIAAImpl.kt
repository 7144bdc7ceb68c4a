/*
 * Runs the rewarded-ad flow against the ad server. init refreshes consent state, fetches the
 * server's network list and initialises the matching adapters. loadRewardedAd fetches a unit's
 * entries and, unless consent must still be asked, tries them in turn through loadNext, reporting
 * each failure to the server. When the entries run out, loadDefaultVideo fetches the first entry's
 * video and page through FileLoader and plays them with the in-house adapter.
 */
package com.galvano.platform.iaa

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.file.FileLoader
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.admob.AdmobMediationImpl
import com.galvano.platform.iaa.gdpr.GDPRManager
import com.galvano.platform.iaa.gdpr.GDPRMediationRewardedAd
import com.galvano.platform.iaa.joyple.JoypleMediationImpl
import com.galvano.platform.iaa.max.MaxMediationImpl
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleIAADataFactory
import com.galvano.platform.iaa.model.JoypleIAAMediationData
import com.galvano.platform.iaa.net.JoypleIAAServerApi
import org.json.JSONObject
import java.io.File

/**
 * The ads core: the ad server's networks and their adapters, and the load of a unit's ad through them in the
 * server's order, with the unit's default video when every network fails.
 */
class JoypleIAAImpl private constructor() : IJoypleIAAHelper {
    companion object {
        private val TAG = JoypleUtil.GetClassTagName(JoypleIAAImpl::class.java)
        /**
         * by lazy is synchronized by default, so threads calling getInstance at the same time
         * still get one instance.
         */
        private val _instance by lazy { JoypleIAAImpl() }

        /** Static, so JoypleIAAService can call it by reflection with no receiver. */
        @JvmStatic
        fun getInstance(): JoypleIAAImpl = _instance
    }

    /**
     * All three AdNetworkType values have an adapter, so getValue below never throws for a type
     * that fromInt returns.
     */
    private val _adapters: Map<AdNetworkType, IJoypleIAAAdapter> = mapOf(
        AdNetworkType.JOYPLE to JoypleMediationImpl(),
        AdNetworkType.ADMOB to AdmobMediationImpl(),
        AdNetworkType.MAX to MaxMediationImpl()
    )
    /**
     * Runs the in-house load on the main thread, whatever thread FileLoader answers on.
     */
    private val _uiThreadHandler = Handler(Looper.getMainLooper())

    /**
     * Consent state first (the adapters ask it), then the server's network list: one status per listed network.
     */
    override fun init(activity: Activity, callback: (JoypleResult<List<AdNetworkAdapterStatus>>) -> Unit) {
        GDPRManager.requestConsentInfoUpdate(activity) { consentResult ->
            if (!consentResult.isSuccess) {
                JoypleLogger.d(TAG + "consent update failed : %d", consentResult.errorCode)
            }
            JoypleIAAServerApi.init { result ->
                if (!result.isSuccess) {
                    JoypleResult.onError(callback, result)
                } else {
                    JoypleResult.onSuccess(callback, initAdapters(activity, result.content))
                }
            }
        }
    }

    private fun initAdapters(activity: Activity, serverInfo: JSONObject): List<AdNetworkAdapterStatus> {
        // A missing ad_networks array gives an empty status list. An entry that is not an object,
        // or has no ad_network_type, counts as -1, which fromInt maps to JOYPLE.
        val networks = serverInfo.optJSONArray("ad_networks")
        val statuses = ArrayList<AdNetworkAdapterStatus>()
        for (i in 0 until (networks?.length() ?: 0)) {
            // networks is non-null here, since the loop does not run when it is null. Example:
            // [{"ad_network_type":2},{"ad_network_type":9}] initialises ADMOB, then JOYPLE, and
            // gives two statuses.
            val type = AdNetworkType.fromInt(networks!!.optJSONObject(i)?.optInt("ad_network_type", -1) ?: -1)
            val adapterResult = _adapters.getValue(type).init(activity)
            JoypleLogger.d(TAG + "%s init : %s", type.name, adapterResult.isSuccess)
            statuses.add(AdNetworkAdapterStatus(type, adapterResult))
        }
        return statuses
    }

    override fun loadRewardedAd(activity: Activity, joypleUnitId: String, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) {
        val gameInfo = JoypleGameInfoManager.GetInstance()
        // A missing IAA user key is sent as an empty string.
        JoypleIAAServerApi.loadRewardedAd(gameInfo.getIAAUserKey() ?: "", joypleUnitId, gameInfo.getIAAGameCharacterInfo()) { result ->
            if (!result.isSuccess) {
                JoypleResult.onError(callback, result)
                return@loadRewardedAd
            }
            val dataList = JoypleIAADataFactory.create(joypleUnitId, result.content)
            if (dataList.isEmpty()) {
                // An empty entry list ends here, so loadNext always gets at least one entry and
                // dataList[0] exists.
                JoypleResult.onError(callback, -5004, "No ad data for the unit")
                return@loadRewardedAd
            }
            // Consent still to be asked: the mediation ad is loaded at show, once the consent form is done.
            if (dataList[0] is JoypleIAAMediationData && GDPRManager.isConsentRequired()) {
                // Only the first entry is wrapped; the rest are not tried on this path.
                JoypleResult.onSuccess(callback, GDPRMediationRewardedAd(dataList[0]))
                return@loadRewardedAd
            }
            loadNext(activity, dataList, 0, callback)
        }
    }

    /**
     * Tries the data at index and the ones after it; each failure is logged. After the last, the default video.
     */
    private fun loadNext(activity: Activity, dataList: List<JoypleIAAData>, index: Int, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) {
        if (index >= dataList.size) {
            // Reached only after every entry has failed; the default video and page come from the
            // first entry.
            loadDefaultVideo(activity, dataList[0], callback)
            return
        }
        val data = dataList[index]
        // Each entry goes to the adapter of its own network, so one unit can mix networks in the
        // server's order.
        _adapters.getValue(data.adNetworkType).loadRewardedAd(activity, data) { result ->
            if (result.isSuccess) {
                callback(result)
                return@loadRewardedAd
            }
            JoypleLogger.d(TAG + "%s load failed : %d %s", data.adNetworkType.name, result.errorCode, result.errorMessage)
            JoypleIAAServerApi.logEventWithLoadFailed(data, result.errorCode, result.errorMessage ?: "")
            // After the last entry fails, a missing video or page URL on that entry ends the load
            // with its failure. Example: with two entries, index 1 failing with both URLs set
            // calls loadNext with 2, which falls through to the default video.
            if (index + 1 >= dataList.size && (data.defaultAdVideoUrl.isEmpty() || data.defaultAdHtmlUrl.isEmpty())) {
                JoypleResult.onError(callback, result)
                return@loadRewardedAd
            }
            loadNext(activity, dataList, index + 1, callback)
        }
    }

    /**
     * Fetches the unit's default video and page into the cache, then the in-house network plays them.
     */
    private fun loadDefaultVideo(activity: Activity, data: JoypleIAAData, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) {
        // The video is fetched first; a failure of either fetch ends the load with that error, and
        // nothing more runs.
        fetch(activity, data.defaultAdVideoUrl, callback) { videoFile ->
            fetch(activity, data.defaultAdHtmlUrl, callback) { htmlFile ->
                try {
                    // An exception from either setter becomes -5014 with its class name, and the
                    // in-house adapter is not called.
                    data.setDefaultAdHtml(htmlFile)
                    data.setDefaultLocalVideoPath(videoFile)
                } catch (e: Exception) {
                    JoypleResult.onError(callback, -5014, "Default ad error : " + e.javaClass.simpleName)
                    return@fetch
                }
                // The player and the page are made on the main thread, as for a server reply.
                _uiThreadHandler.post { _adapters.getValue(AdNetworkType.JOYPLE).loadRewardedAd(activity, data, callback) }
            }
        }
    }

    private fun fetch(context: Context, url: String, callback: (JoypleResult<JoypleRewardedAd>) -> Unit, next: (File) -> Unit) {
        // Bridges FileLoader to the ad callback: success hands the cached file on, and failure
        // answers the ad callback with the loader's error.
        FileLoader.GetInstance().loadFileWithUrl(context, url) { result ->
            if (result.isSuccess) {
                next(result.content)
            } else {
                JoypleResult.onError(callback, result)
            }
        }
    }

    override fun showMediationDebugger(context: Context, adNetworkType: AdNetworkType) {
        _adapters[adNetworkType]?.showMediationDebugger(context)
    }

    override fun isPrivacyOptionsRequirement(): Boolean = GDPRManager.isPrivacyOptionsRequirement()

    override fun canRequestAds(): Boolean = GDPRManager.canRequestAds()

    override fun showPrivacyOptionsForm(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        GDPRManager.showPrivacyOptionsForm(activity, callback)
    }

    override fun logAdSkipEvent(type: AdSkipEventType, placement: String) {
        val gameInfo = JoypleGameInfoManager.GetInstance()
        // A missing IAA user key is sent as an empty string, as in loadRewardedAd.
        JoypleIAAServerApi.logAdSkipEvent(gameInfo.getIAAUserKey() ?: "", gameInfo.getIAAGameCharacterInfo(), type, placement)
    }
}
