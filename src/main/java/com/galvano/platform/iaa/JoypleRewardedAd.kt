/*
 * Holds the identifiers of one loaded rewarded ad and leaves showing, reward completion, release
 * and the GDPR-delay check to subclasses. A flag shared by every instance lets only one ad show at
 * a time. checkShowAd, callable from subclasses, takes the flag, and flagIAAShowEndAsync clears
 * it. A held flag older than LOCK_TIME is ignored, so a show that never releases it blocks others
 * for at most five seconds.
 */
package com.galvano.platform.iaa

import android.app.Activity
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleRewardItem
import org.json.JSONException
import org.json.JSONObject

abstract class JoypleRewardedAd(private val _joypleIAAData: JoypleIAAData) {

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(JoypleRewardedAd::class.java)

        // 하나의 Joyple Rewarded Ads API 만 실행하기 위한 락
        private var _asyncJoypleIAAShow = false

        private val _asyncJoypleIAAShowLock = Any()

        // 락 유지 시간
        private const val LOCK_TIME = 5 * 1000L

        private var _lockStartTime: Long = 0
    }

    val joypleAdUniId: String = _joypleIAAData.joypleAdUnitId
    val adNetworkAdUnitId: String = _joypleIAAData.adNetworkAdUnitId
    val logId: String = _joypleIAAData.logId
    /**
     * "DEFAULT" for a default video, otherwise the enum name of the ad network type.
     */
    val iaaType: String
        get() = if (_joypleIAAData.isDefaultVideo) "DEFAULT" else _joypleIAAData.adNetworkType.name

    /**
     * 리워드 광고 보여주기
     */
    abstract fun show(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit)

    /**
     * 리워드 완료
     */
    abstract fun rewardDone()

    /**
     * 비디오 광고 유닛 정보 해제
     */
    abstract fun release()

    /**
     * GDPR 지연여부
     */
    abstract fun isGDPRDelay(): Boolean

    /**
     * 광고 정보 반환
     */
    val infoJson: JSONObject
        get() {
            val jsonData = JSONObject()
            // A JSONException is swallowed, so the returned object may hold only the keys put
            // before the failure.
            try {
                jsonData.put("iaa_type", iaaType)
                jsonData.put("log_id", logId)
                jsonData.put("joyple_ad_unit_id", joypleAdUniId)
                jsonData.put("ad_network_ad_unit_id", adNetworkAdUnitId)
                jsonData.put("is_gdpr_delay", isGDPRDelay())
            } catch (ex: JSONException) {
            }
            return jsonData
        }

    /**
     * 광고 노출 가능 여부 체크
     */
    protected fun checkShowAd(callback: (JoypleResult<Void>) -> Unit) {

        val userKey = JoypleGameInfoManager.GetInstance().iaaUserKey
        // Blank counts as missing. This check runs before the lock, so a failure leaves the show
        // flag untouched.
        if (userKey.isNullOrBlank()) {
            JoypleResult.onError(callback, -5002, "userkey is null!!")
            return
        }

        synchronized(_asyncJoypleIAAShowLock) {

            val elapsedTime = System.currentTimeMillis() - _lockStartTime
            // Example: if the flag is taken at t=0, a call at t=3000 ms gets -5013. A call at
            // t=6000 ms passes and restarts the timer, even if the first show never released the
            // flag.
            if (_asyncJoypleIAAShow && elapsedTime < LOCK_TIME) {
                JoypleResult.onError(callback, -5013, "Ads are already showing.")
                return
            }

            _asyncJoypleIAAShow = true
            _lockStartTime = System.currentTimeMillis()
            JoypleLogger.d(TAG + "Staring async Joyple IAA Show")

            // The success callback runs inside the synchronized block, so other threads calling
            // checkShowAd or flagIAAShowEndAsync wait until it returns.
            JoypleResult.onSuccess(callback)
        }
    }

    /**
     * 액션 완료
     */
    fun flagIAAShowEndAsync() {
        synchronized(_asyncJoypleIAAShowLock) {
            JoypleLogger.d(TAG + "Ending async Joyple IAA Show")
            _asyncJoypleIAAShow = false
            _lockStartTime = 0
        }
    }
}
