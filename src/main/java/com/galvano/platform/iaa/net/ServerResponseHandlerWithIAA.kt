package com.galvano.platform.iaa.net

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.http.OkHttpException
import com.galvano.platform.common.internal.net.http.ResponseListener
import org.json.JSONObject

/**
 * Turns an ad server reply into a JoypleResult: {"status":1,"result":{…}} gives the result object,
 * {"status":0,"error":{"errorCode","errorType"}} or a failed request gives that code and message.
 */
class ServerResponseHandlerWithIAA(private val callback: (JoypleResult<JSONObject>) -> Unit) : ResponseListener {
    override fun onComplete(json: JSONObject) {
        if (json.optInt("status") == 1) {
            JoypleResult.onSuccess(callback, json.optJSONObject("result") ?: JSONObject())
            return
        }
        val error = json.optJSONObject("error")
        if (error == null) {
            JoypleResult.onError(callback, OkHttpException.JSON_PARSE_ERROR, "Json parsing error")
        } else {
            JoypleResult.onError(callback, error.optInt("errorCode"), error.optString("errorType"))
        }
    }

    override fun onFail(e: OkHttpException) {
        JoypleResult.onError(callback, e.errorCode, e.message ?: "")
    }
}
