package com.galvano.platform.iaa.joyple.internal

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.model.JoypleIAAData
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the in-house ad views under their ids, from load until the ad is shown or released.
 */
internal object JoypleMediationManager {
    private val TAG = JoypleUtil.GetClassTagName(JoypleMediationManager::class.java)
    private val _rewardedAdViews = ConcurrentHashMap<String, RewardedAdView>()

    /**
     * Makes a view under a new id and prepares its video; the id on success. A failed view is dropped.
     */
    fun createRewardedAdView(data: JoypleIAAData, callback: (JoypleResult<String>) -> Unit) {
        val uniqId = UUID.randomUUID().toString()
        val view = try {
            RewardedAdView(uniqId, data)
        } catch (e: Exception) {
            // e.g. mediation data without a default video: the in-house view cannot play it.
            JoypleResult.onError(callback, -5103, e.javaClass.simpleName)
            return
        }
        _rewardedAdViews[uniqId] = view
        view.render { result ->
            if (!result.isSuccess) {
                _rewardedAdViews.remove(uniqId)
            }
            callback(result)
        }
    }

    fun getRewaredAdView(uniqId: String): RewardedAdView? = _rewardedAdViews[uniqId]

    fun removeRewaredAdView(uniqId: String) {
        _rewardedAdViews.remove(uniqId)
    }

    /**
     * True when the server's ad data lets the placement being shown reward without the ad: its
     * "ad_free_placements" list names the placement.
     */
    fun checkAdFreeRewardsAvailability(data: JoypleIAAData): Boolean {
        val placements = JSONObject(data.rawInfo).optJSONArray("ad_free_placements") ?: return false
        for (i in 0 until placements.length()) {
            if (placements.optString(i) == data.placement) {
                JoypleLogger.d(TAG + "ad-free placement : %s", data.placement)
                return true
            }
        }
        return false
    }
}
