/*
 * Mediation ad record for one network entry of a response. Network type and network unit ID come
 * from the per-network object, and the rest comes from the shared response. The reward is not read
 * from JSON; it stays empty until setRewardInfo is called.
 */
package com.galvano.platform.iaa.model

import com.galvano.platform.iaa.AdNetworkType
import org.json.JSONObject

class JoypleIAAMediationData(
    data: JSONObject,
    adNetworkData: JSONObject
) : JoypleIAAData(data) {
    private var _rewardItem: JoypleRewardItem? = null

    override val adNetworkType: AdNetworkType =
        AdNetworkType.fromInt(adNetworkData.optInt("ad_network_type", -1))

    override val adNetworkAdUnitId: String = adNetworkData.optString("ad_network_ad_unit_id")

    override val rewardItem: JoypleRewardItem
        get() = _rewardItem ?: JoypleRewardItem("", 0)

    override val logEventInfo: JSONObject
        get() = JSONObject().apply {
            try {
                put("log_id", logId)
                put("ad_network_type", adNetworkType.typeValue)
                put("ad_type", getShowAdType().typeValue)
                put("placement", placement)
                put("ad_network_ad_unit_id", adNetworkAdUnitId)
            } catch (e: Exception) {
            }
        }

    fun setRewardInfo(itemId: String, count: Int) {
        // Replaces any reward set earlier.
        _rewardItem = JoypleRewardItem(itemId, count)
    }
}
