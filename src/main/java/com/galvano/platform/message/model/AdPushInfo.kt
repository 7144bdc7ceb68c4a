/*
 * Turns a JSON object describing a change to an ad push setting into its ad type, on/off status
 * and change time, and keeps the source object in raw.
 */
package com.galvano.platform.message.model

import org.json.JSONObject

class AdPushInfo(data: JSONObject) {
    var raw: JSONObject = data

    var adType: String = data.optString(TAG_CHANGED_AD_TYPE)

    /**
     * Only the exact string "on" gives PUSH_ON; a missing key or any other value gives PUSH_OFF.
     */
    var pushStatus: PushStatus =  if(data.optString(TAG_CHANGED_AD_STATUS) == "on") PushStatus.PUSH_ON else PushStatus.PUSH_OFF

    /**
     * optLong yields 0 when the key is missing or not numeric.
     */
    var changedTime: Long = data.optLong(TAG_CHANGED_DATE)

    override fun toString(): String {
        return ("AdPushInfo {" +
                "AdType = " + adType +
                "\nPushStatus = " + pushStatus +
                "\nChangedTime = " + changedTime +
                "}")
    }

    public companion object{
        const val TAG_CHANGED_AD_TYPE = "changed_ad_type"
        const val TAG_CHANGED_DATE = "changed_date"
        const val TAG_CHANGED_AD_STATUS = "changed_ad_status"
    }
}
