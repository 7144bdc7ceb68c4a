/*
 * Adapts the AppLovin MAX SDK to the IAA adapter interface: init prepares and starts the SDK, and
 * loadRewardedAd loads a rewarded ad and hands it back wrapped in MaxMediationRewardedAd. Loading
 * goes through loadMax, which first checks the test hook, an already-loaded unit id and ad
 * consent, in that order, before touching the SDK. It then either returns an ad that is already
 * ready or starts a load raced against a 15-second timer. The MAX listener and the timer report
 * through the same wrapped callback, and the unit id is recorded in JoypleIAADataManager only on
 * success.
 */
package com.galvano.platform.iaa.max

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.AdNetworkType
import com.galvano.platform.iaa.IJoypleIAAAdapter
import com.galvano.platform.iaa.JoypleIAADataManager
import com.galvano.platform.iaa.JoypleIAAUtils
import com.galvano.platform.iaa.JoypleRewardedAd
import com.galvano.platform.iaa.gdpr.GDPRManager
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleIAAMediationData
import java.util.Timer
import java.util.TimerTask

class MaxMediationImpl : IJoypleIAAAdapter {
    companion object {
        private val TAG = JoypleUtil.GetClassTagName(MaxMediationImpl::class.java)
        // 동영상 로딩 타임아웃 시간 - 15초
        private const val VIDEO_TIME_OUT_VALUE : Long = 15000
    }

    override fun init(activity: Activity): JoypleResult<Void> {
        JoypleLogger.i("${TAG}Init Version")

        // The test hook is checked before consent, so a forced failure is returned even when
        // consent is granted and the SDK is present.
        if (JoypleIAAUtils.enalbeTestInitFail(activity, AdNetworkType.MAX)) {
            return JoypleResult.GetFailResult(-5016, "Not Found Max SDK")
        }

        if (!GDPRManager.canRequestAds()) {
            return JoypleResult.GetFailResult(-5200, "GDPR")
        }

        // Any exception thrown by the SDK calls below is reported with the same result as the test
        // hook.
        return try {
            AppLovinSdk.getInstance(activity).settings.setCreativeDebuggerEnabled(false)
            // The privacy flag, mediation provider and initialization are applied only while the
            // SDK is uninitialized; later calls only reset the creative debugger and succeed.
            if (AppLovinSdk.getInstance(activity).isInitialized.not()) {
                @Suppress("DEPRECATION")
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity)
                AppLovinSdk.getInstance(activity).mediationProvider = "max"
                AppLovinSdk.initializeSdk(activity)
            }

            JoypleResult.GetSuccessResult()
        } catch (e: Exception) {
            JoypleResult.GetFailResult(-5016, "Not Found Max SDK")
        }
    }

    override fun loadRewardedAd(activity: Activity, joypleIAAData: JoypleIAAData, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) {
        // The unit id is stored after the result is known and before the caller's callback runs,
        // so a load started from inside that callback already sees the id as loaded.
        loadMax(activity, joypleIAAData) {
            // 성공하였을 경우에만 id 를 저장한다.
            if (it.isSuccess) {
                JoypleIAADataManager.addLoadJoypleUnitId(joypleIAAData.joypleAdUnitId)
            }
            callback(it)
        }
    }

    override fun showMediationDebugger(context: Context) {
        AppLovinSdk.getInstance(context).showMediationDebugger()
    }

    private fun loadMax(activity: Activity, joypleIAAData: JoypleIAAData, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) {
        val onceCallback = JoypleResult.once(callback)
        if (JoypleIAAUtils.enalbeTestInitFail(activity, AdNetworkType.MAX)) {
            JoypleResult.onError(onceCallback, -5016, "Not Found Max SDK")
            return
        }

        // 이미 로딩 되었다면 오류 리턴
        if (JoypleIAADataManager.isSameJoypleUnitIdLoaded(joypleIAAData.joypleAdUnitId)) {
            JoypleResult.onError(onceCallback, -5018, "You have already loaded with the same JoypleUnitId.")
            return
        }

        // As in init(), no SDK call is made until consent allows ad requests.
        if (!GDPRManager.canRequestAds()) {
            JoypleResult.onError(onceCallback, -5200, "GDPR")
            return
        }

        // The SDK is started here as well, so a load can proceed when init() has not already done
        // so.
        if (!AppLovinSdk.getInstance(activity).isInitialized) {
            AppLovinSdk.getInstance(activity).mediationProvider = "max"
            AppLovinSdk.initializeSdk(activity)
        }

        // 볼륨 세팅
        val volumn = JoypleGameInfoManager.GetInstance().iaaVolume
        // Only an exact volume of 0 mutes ads; any other value, e.g. 0.1, leaves sound on, and the
        // setting goes to the shared SDK instance before every load.
        val isMuted = volumn == 0f
        AppLovinSdk.getInstance(activity).settings.isMuted = isMuted

        // Callers must pass mediation data carrying the MAX unit id; any other JoypleIAAData
        // subtype makes this cast throw ClassCastException.
        val joypleIAAMediationData = joypleIAAData as JoypleIAAMediationData

        val maxRewardedAd = MaxRewardedAd.getInstance(joypleIAAMediationData.adNetworkAdUnitId, activity)
        JoypleLogger.d("${TAG} isReady : ${maxRewardedAd.isReady}")
        // An ad already loaded for this MAX unit id is returned at once, with no listener or timer
        // set up.
        if (maxRewardedAd.isReady) {
            JoypleResult.onSuccess(onceCallback, MaxMediationRewardedAd(joypleIAAMediationData, maxRewardedAd))
            return
        }

        // One timer per load, so a later load cannot replace the one this load's listener cancels.
        val loadingTimer = Timer()
        maxRewardedAd.setListener(object : MaxRewardedAdListener {
            override fun onAdLoaded(p0: MaxAd) {
                // Cancelling stops the pending timeout task so it cannot clear this listener or
                // report a timeout after success; purge drops the cancelled task from the queue.
                loadingTimer.cancel()
                loadingTimer.purge()
                JoypleResult.onSuccess(onceCallback, MaxMediationRewardedAd(joypleIAAMediationData, maxRewardedAd))
            }

            override fun onAdDisplayed(p0: MaxAd) {}

            override fun onAdHidden(p0: MaxAd) {}

            override fun onAdClicked(p0: MaxAd) {}

            // MAX's own error code and message are passed on unchanged, so callers can see codes
            // other than this adapter's fixed ones.
            override fun onAdLoadFailed(p0: String, msg: MaxError) {
                val errorMessage = msg.message
                val errorCode = msg.code
                JoypleLogger.d("MaxError : $errorMessage")
                loadingTimer.cancel()
                loadingTimer.purge()
                JoypleResult.onError(onceCallback, errorCode, errorMessage)
            }

            override fun onAdDisplayFailed(p0: MaxAd, msg: MaxError) {
            }

            override fun onRewardedVideoStarted(p0: MaxAd) {}

            override fun onRewardedVideoCompleted(p0: MaxAd) {}

            override fun onUserRewarded(p0: MaxAd, p1: MaxReward) {}
        })

        loadingTimer.schedule(object : TimerTask() {
            override fun run() {
                // Clearing the listener keeps a late onAdLoaded or onAdLoadFailed from this load
                // from running after the timeout has been reported.
                maxRewardedAd.setListener(null)
                // Ends the timer's thread, as a result would.
                loadingTimer.cancel()
                JoypleResult.onError(onceCallback, -5011, "Max Loading TimeOut!!!")
            }
        }, VIDEO_TIME_OUT_VALUE)

        // The timer is scheduled before loadAd, so even a load that never calls back ends with the
        // timeout result 15000 ms later.
        maxRewardedAd.loadAd()
    }
}
