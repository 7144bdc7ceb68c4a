/*
 * Sends every request of the in-app ad feature to the ad server. Each call builds its URL through
 * getIAAUrl and attaches a Game-User-Info header. Init and load hand their responses to the
 * caller's callback through ServerResponseHandlerWithIAA. Skip and event logs pass an empty
 * callback, so their results are ignored. Event logs post the record's logEventInfo, extended with
 * the event type and optional extra values, to a path ending in the record's network type name.
 */
package com.galvano.platform.iaa.net

import android.os.Bundle
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.internal.net.JoypleHttpCall
import com.galvano.platform.common.internal.net.JoypleHttpRequest
import com.galvano.platform.common.internal.net.http.HttpContentType
import com.galvano.platform.common.internal.net.http.HttpMethod
import com.galvano.platform.common.internal.net.http.HttpRequestType
import com.galvano.platform.common.server.JoypleServer
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.AdEventType
import com.galvano.platform.iaa.AdSkipEventType
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.user.JoypleGameCharacter
import org.json.JSONObject

internal object JoypleIAAServerApi {
    private val TAG = JoypleUtil.GetClassTagName(this::class.java)
    private const val QA_URL = "https://ads-api-qa.example"
    private const val LIVE_URL = "https://ads-api.example"
    private const val INIT_PATH = "/v2/ad-networks"
    private const val LOAD_PATH = "/v2.1/ads"
    /**
     * The trailing slash is needed because logEvent appends the network type name directly.
     */
    private const val SEND_LOG = "/v2/logs/ad-network-types/"
    private const val SEND_SKIP_LOG = "/v2/logs/unmonetized-ad"

    /**
     * Without a character the header still goes out, with an empty character_id.
     */
    private fun getHeaderWithGameUserInfo(gameCharacter: JoypleGameCharacter?): String {
        return if (gameCharacter != null) {
            gameCharacter.getHeaderValue()
        } else {
            "character_id=;"
        }
    }

    /**
     * Precedence: a non-empty custom URL, then the live URL, then QA. It is evaluated on every
     * request, so a server switch applies to the next call.
     */
    private fun getIAAUrl(): String {
        val customServerUrl = JoypleServer.getInstance().getIAAServerUrl()
        return if (!customServerUrl.isNullOrEmpty()) {
            customServerUrl
        } else if (JoypleGameInfoManager.GetInstance().isLiveServer()) {
            LIVE_URL
        } else {
            QA_URL
        }
    }

    /**
     * Sends no character, so the header always has an empty character_id.
     */
    fun init(callback: (JoypleResult<JSONObject>) -> Unit) {
        val apiurl = "${getIAAUrl()}$INIT_PATH"
        val joypleSDKHttpRequest = JoypleHttpRequest.Builder(apiurl)
            .method(HttpMethod.GET)
            .reqeustType(HttpRequestType.COMMON)
            .addHeader("Game-User-Info", getHeaderWithGameUserInfo(null))
            .build()

        JoypleHttpCall.call(joypleSDKHttpRequest, ServerResponseHandlerWithIAA(callback))
    }

    /**
     * The unit ID and user key are sent as request parameters; the character, if any, goes in the
     * header.
     */
    fun loadRewardedAd(
        userKey: String,
        joypleUnitId: String,
        gameCharacter: JoypleGameCharacter?,
        callback: (JoypleResult<JSONObject>) -> Unit
    ) {
        val apiurl = "${getIAAUrl()}$LOAD_PATH"
        val joypleSDKHttpRequest = JoypleHttpRequest.Builder(apiurl)
            .method(HttpMethod.GET)
            .reqeustType(HttpRequestType.COMMON)
            .addHeader("Game-User-Info", getHeaderWithGameUserInfo(gameCharacter))
            .addParameter("ad_unit_id", joypleUnitId)
            .addParameter("userkey", userKey)
            .build()

        JoypleHttpCall.call(
            joypleSDKHttpRequest,
            ServerResponseHandlerWithIAA(callback)
        )
    }

    /**
     * The skip reason is sent as the enum constant's name.
     */
    fun logAdSkipEvent(
        userKey: String,
        gameCharacter: JoypleGameCharacter?,
        type: AdSkipEventType,
        placement: String
    ) {
        val apiurl = "${getIAAUrl()}$SEND_SKIP_LOG"
        val joypleSDKHttpRequest = JoypleHttpRequest.Builder(apiurl)
            .method(HttpMethod.POST)
            .reqeustType(HttpRequestType.COMMON)
            .contentType(HttpContentType.JSON)
            .addHeader("Game-User-Info", getHeaderWithGameUserInfo(gameCharacter))
            .addParameter("userkey", userKey)
            .addParameter("ad_skip_reason_type", type.name)
            .addParameter("placement", placement)
            .build()

        JoypleHttpCall.call(
            joypleSDKHttpRequest,
            ServerResponseHandlerWithIAA { }
        )
    }

    /**
     * The code is sent as text and the message is cut to its first 100 characters, so a
     * 250-character message arrives as 100.
     */
    fun logEventWithLoadFailed(
        joypleIAAData: JoypleIAAData,
        errorCode: Int,
        errorMsg: String
    ) {
        logEvent(joypleIAAData, AdEventType.LOAD_FAILED, Bundle().apply {
            putString("error_code", "$errorCode")
            putString("error_message", errorMsg.take(100))
        })
    }

    /**
     * Show failures are logged as STOPPED, with the same 100-character message limit.
     */
    fun logEventWithShowFailed(joypleIAAData: JoypleIAAData, joypleResult: JoypleResult<*>) {
        logEvent(joypleIAAData, AdEventType.STOPPED, Bundle().apply {
            putString("error_code", joypleResult.getErrorCode().toString())
            putString("error_message", joypleResult.getErrorMessage().take(100))
        })
    }

    fun logEvent(joypleIAAData: JoypleIAAData, adEventType: AdEventType) {
        logEvent(joypleIAAData, adEventType, null)
    }

    fun logEvent(joypleIAAData: JoypleIAAData, adEventType: AdEventType, params: Bundle?) {
        try {
            // For a JOYPLE record the path ends in /v2/logs/ad-network-types/JOYPLE.
            val apiurl =
                "${getIAAUrl()}$SEND_LOG${joypleIAAData.adNetworkType.name}"

            // logEventInfo builds a new object on each read, so adding ad_event_type here leaves
            // the record unchanged.
            val reqJson = joypleIAAData.logEventInfo.apply {
                put("ad_event_type", adEventType.name) //이벤트 타입 정보 추가
            }
            // Extra values are added after ad_event_type and replace any payload key with the same
            // name.
            params?.keySet()?.forEach {
                reqJson.put(it, params.get(it))
            }

            // Uses request type API, while the other calls here use COMMON.
            val joypleSDKHttpRequest = JoypleHttpRequest.Builder(apiurl)
                .method(HttpMethod.POST)
                .reqeustType(HttpRequestType.API)
                .contentType(HttpContentType.JSON)
                .addHeader(
                    "Game-User-Info",
                    getHeaderWithGameUserInfo(JoypleGameInfoManager.GetInstance().getIAAGameCharacterInfo())
                )
                .parameters(reqJson)
                .build()

            // Any exception while building or sending the log is caught just below, so event
            // logging never throws to its callers.
            JoypleHttpCall.call(
                joypleSDKHttpRequest,
                ServerResponseHandlerWithIAA { }
            )
        } catch (e: Exception) {
        }

    }
}
