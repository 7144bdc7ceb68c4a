/*
 * In-house ad record that reads campaign IDs, creative HTML, landing and video URLs, reward and
 * reward timer from the same JSON the base class reads. It always reports network type JOYPLE and
 * an empty network unit ID. Its log payload is rebuilt on every read, so later changes to
 * placement or default-video state are reflected.
 */
package com.galvano.platform.iaa.model

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.iaa.AdNetworkType
import org.json.JSONObject

class JoypleIAAJoypleData(data: JSONObject) : JoypleIAAData(data) {
    //자체 소재 캠패인 정보
    private val campaignId = data.optString("campaign_id")
    private val campaignAdId = data.optString("campaign_ad_id")

    //광고 HTML
    val adTemplateHtml = data.optString("ad_template_html")

    //광고 유입 URL
    val landingUrl = data.optString("landing_url")

    val videoUrl: String = data.optString("video_url")

    //리워드 아이템 ID, COUNT
    override val rewardItem = data.optJSONObject("reward")?.run {
        JoypleRewardItem(
            this.optString("item_id"),
            this.optInt("count")
        )
    } ?: JoypleRewardItem("", 0)

    /**
     * Falls back to 15 when time_to_reward is absent, matching the base default.
     */
    val timeToReward: Int = data.optInt("time_to_reward", 15)
    override val adNetworkType: AdNetworkType
        get() = AdNetworkType.JOYPLE

    /**
     * Empty because no third-party network unit is involved.
     */
    override val adNetworkAdUnitId: String
        get() = ""

    override val logEventInfo: JSONObject
        get() = JSONObject().apply {
            try {
                put("campaign_id", campaignId)
                put("campaign_ad_id", campaignAdId)
                // The user key is fetched at read time, not at construction.
                put("userkey", JoypleGameInfoManager.GetInstance().getIAAUserKey())
                put("log_id", logId)
                put("ad_network_type", adNetworkType.typeValue)
                // Can be DEFAULT instead of JOYPLE_IN_HOUSE once a default template was loaded.
                put("ad_type", getShowAdType().typeValue)
                put("placement", placement)
            } catch (e: Exception) {
            }
        }

}
