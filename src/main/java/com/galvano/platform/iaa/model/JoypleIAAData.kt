/*
 * Holds the ad-unit fields that every in-house and mediation ad record shares, parsed from one
 * server JSON object, and decides which show path an ad takes. Subclasses supply the network type,
 * network unit ID, reward and log payload. getShowAdType combines those with the default-video
 * state. Loading a default HTML template switches the record into default mode, so it must happen
 * before getShowAdType or logEventInfo is read if the fallback should be reported. placement is
 * publicly writable and is read by the subclasses' log payloads.
 */
package com.galvano.platform.iaa.model

import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.iaa.AdNetworkType
import com.galvano.platform.iaa.AdType
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import org.json.JSONException
import org.json.JSONObject

abstract class JoypleIAAData(data: JSONObject) {
    /**
     * Snapshot taken at construction, so it includes the joyple_ad_unit_id the factory stamps in
     * beforehand.
     */
    val rawInfo = data.toString()

    val logId = data.optString("log_id")
    val joypleAdUnitId = data.optString("joyple_ad_unit_id")
    val defaultAdVideoUrl = data.optString("default_video_url")
    val defaultAdHtmlUrl = data.optString("default_video_html")
    /**
     * optInt falls back to 15 when the key is absent or not numeric.
     */
    val defaultTimeToReward = data.optInt("default_ad_time_to_reward", 15)

    var defaultAdTemplateHtml = ""
        private set
    var isDefaultVideo = false
        private set
    var defaultAdVideoFilePath = ""
        private set
    var placement = ""

    abstract val adNetworkType: AdNetworkType
    abstract val adNetworkAdUnitId: String
    abstract val rewardItem: JoypleRewardItem
    @get:Throws(JSONException::class)
    abstract val logEventInfo: JSONObject

    /**
     * The default-video check comes first, so a JOYPLE record that loaded a fallback template
     * reports DEFAULT, not JOYPLE_IN_HOUSE.
     */
    fun getShowAdType(): AdType {
        return if (isDefaultVideo) {
            AdType.DEFAULT
        } else if (adNetworkType == AdNetworkType.JOYPLE) {
            AdType.JOYPLE_IN_HOUSE
        } else {
            AdType.MEDIATION
        }
    }

    @Throws(Exception::class)
    fun setDefaultAdHtml(defaultHtmlFile: File?) {
        // A missing or unreadable file throws here, before either field changes, so isDefaultVideo
        // becomes true only after the whole template was read.
        BufferedReader(FileReader(defaultHtmlFile)).use { reader ->
            val sb = StringBuilder()
            reader.lineSequence().forEach {
                // appendLine ends every line with a newline, including the last.
                sb.appendLine(it)
            }
            this.defaultAdTemplateHtml = sb.toString()
            this.isDefaultVideo = true
        }
    }

    fun setDefaultLocalVideoPath(videoFile: File?) {
        JoypleLogger.d("setDefaultLocalVideoPath : ${videoFile?.absolutePath}")
        // Only stores the path; unlike setDefaultAdHtml it does not switch the record to
        // default-video mode.
        defaultAdVideoFilePath = videoFile?.absolutePath.toString()
    }
}
