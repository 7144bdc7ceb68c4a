/*
 * Copies one network adapter's init outcome into plain fields when built and renders them as a
 * JSON object for reporting.
 */
package com.galvano.platform.iaa.model

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.AdNetworkType
import org.json.JSONObject

/**
 * The outcome of one network adapter's init.
 */
class AdNetworkAdapterStatus(val adNetworkType: AdNetworkType, result: JoypleResult<*>) {
    val isSuccess: Boolean = result.isSuccess
    val errorCode: Int = result.errorCode
    val errorMessage: String = result.errorMessage ?: ""

    /**
     * Rebuilt on every read; status is 1 on success and 0 otherwise.
     */
    val infoJson: JSONObject
        get() = JSONObject()
            .put("ad_network_type", adNetworkType.typeValue)
            .put("ad_network_name", adNetworkType.name)
            .put("status", if (isSuccess) 1 else 0)
            .put("error_code", errorCode)
            .put("error_message", errorMessage)
}
