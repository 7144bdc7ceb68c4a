/*
 * Turns one server ad response into ad records. It first writes the requested unit ID into the
 * JSON so the base class can read it. It then builds either a single in-house record or one
 * mediation record per entry of ad_networks.
 */
package com.galvano.platform.iaa.model

import com.galvano.platform.iaa.AdType
import org.json.JSONObject

object JoypleIAADataFactory {
    fun create(joypleAdUnitId: String, data: JSONObject?): List<JoypleIAAData> {
        val result = ArrayList<JoypleIAAData>()
        try {
            // Mutates the caller's JSON object, so the same object later seen by the records
            // carries this key.
            data?.put("joyple_ad_unit_id", joypleAdUnitId)
        } catch (e: Exception) {
        }

        // Null data yields null here and falls to the mediation branch, which then adds nothing,
        // so the result is an empty list. A missing ad_type is read as 0.
        when (data?.optInt("ad_type", 0)) {
            AdType.JOYPLE_IN_HOUSE.typeValue -> { //자체소재
                if (data != null) result.add(JoypleIAAJoypleData(data))
            }

            else -> { //미디에이션
                data?.optJSONArray("ad_networks")?.run {
                    for (i in 0 until length()) {
                        val adNetworkInfo = optJSONObject(i)
                        // Every mediation record is built from the same shared data, so all share
                        // log_id and the joyple unit ID and differ only in the per-network fields.
                        // List order follows the array order.
                        result.add(JoypleIAAMediationData(data, adNetworkInfo))
                    }
                }
            }
        }
        return result
    }

}
