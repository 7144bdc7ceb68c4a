/*
 * Wraps one loaded AdMob RewardedAd so that it can be shown once. show refuses when the ad
 * reference is gone; otherwise it wraps the caller's callback in ShowCallback and hands it to
 * showImpl. After checkShowAd succeeds, showImpl sets the placement, then shows the ad on the main
 * looper and attaches full-screen and paid-event listeners. The earned-reward listener sets
 * _rewardFinish, and dismissal turns that flag into either success or error -5006. ShowCallback
 * then calls release, logs COMPLETED or the show failure, and forwards the result.
 */
package com.galvano.platform.iaa.admob

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.iaa.AdEventType
import com.galvano.platform.iaa.JoypleRewardedAd
import com.galvano.platform.iaa.model.JoypleIAAMediationData
import com.galvano.platform.iaa.model.JoypleRewardItem
import com.galvano.platform.iaa.net.JoypleIAAServerApi
import java.util.concurrent.atomic.AtomicBoolean

class AdmobMediationRewardedAd(
    private val _joypleIAAMediationData: JoypleIAAMediationData,
    private var _admobRewardedAd: RewardedAd?) : JoypleRewardedAd(_joypleIAAMediationData) {

    private val _uiThreadHandler = Handler(Looper.getMainLooper())
    /**
     * Starts false and only the earned-reward listener sets it; dismissal reads it to choose
     * between success and error.
     */
    private val _rewardFinish = AtomicBoolean()

    override fun isGDPRDelay(): Boolean {
        return false
    }

    override fun show(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit) {
        // release nulls this reference, so once its posted task has run, any further show reports
        // -5005 immediately.
        if(_admobRewardedAd == null) {
            JoypleResult.onError(callback, -5005, "You have already watched the Ad!!")
            return
        }

        // Order matters here: release is scheduled before logging and before the caller receives
        // the result, so the ad is already being torn down when the caller sees any outcome.
        class ShowCallback(private val callback: ((JoypleResult<JoypleRewardItem>) -> Unit)) : ((JoypleResult<JoypleRewardItem>) -> Unit) {
            override fun invoke(result: JoypleResult<JoypleRewardItem>) {
                release()
                if (result.isSuccess) {
                    JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.COMPLETED)
                } else {
                    JoypleIAAServerApi.logEventWithShowFailed(_joypleIAAMediationData, result)
                }
                callback.invoke(result)
            }
        }

        showImpl(activity, placement, ShowCallback(callback))
    }

	override fun rewardDone() {
		JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.EARNED_REWARD)
	}

	override fun release() {
        // All clearing happens in one main-looper task. removeCallbacksAndMessages(null) then
        // drops any other tasks still queued on this handler, such as a pending show.
        _uiThreadHandler.post {
            _admobRewardedAd?.fullScreenContentCallback = null
            _admobRewardedAd?.onPaidEventListener = null
            _admobRewardedAd = null
            _uiThreadHandler.removeCallbacksAndMessages(null)
        }
	}

    private fun showImpl(activity: Activity,
                         placement: String,
                         callback: (JoypleResult<JoypleRewardItem>) -> Unit)
    {
        // Wraps the ShowCallback again with JoypleResult.once, so the check-failure, dismissal and
        // show-failure paths all report through a single wrapped callback.
        val callback = JoypleResult.once(callback)
        // A failed checkShowAd result is passed on unchanged, and nothing is shown.
        checkShowAd { result ->
            if (!result.isSuccess) {
                JoypleResult.onError(callback, result)
                return@checkShowAd
            }

            _uiThreadHandler.post {
                // Written onto the shared mediation data just before showing, so the placement is
                // already set on the object passed to every logEvent call below.
                _joypleIAAMediationData.placement = placement
                _admobRewardedAd?.show(activity, OnUserEarnedRewardListener {
                    JoypleLogger.d("Admob onUserEarnedReward")
                    _rewardFinish.set(true)
                })

                _admobRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdShowedFullScreenContent() {
                        JoypleLogger.d("Admob Opened")
                        JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.SHOWED)
                    }

                    override fun onAdClicked() {
                        JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.CLICKED)
                    }

                    override fun onAdDismissedFullScreenContent() {
                        JoypleLogger.d("Admob Closed")
                        flagIAAShowEndAsync()
                        // Only an earned-reward event before dismissal yields success; without one
                        // the outcome is error -5006, even though the ad was displayed.
                        if (_rewardFinish.get()){
                            JoypleResult.onSuccess(callback, _joypleIAAMediationData.rewardItem)
                        } else {
                            JoypleResult.onError(callback, -5006, "Reward Fail")
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        flagIAAShowEndAsync()
                        JoypleResult.onError(callback, adError.code, adError.message)
                    }
                }

                _admobRewardedAd?.setOnPaidEventListener { adValue ->
                    JoypleLogger.d("""
                        AdValue
                        PrecisionType : ${adValue.precisionType}, CurrencyCode : ${adValue.currencyCode}, Value : ${adValue.valueMicros}
                        """.trimIndent())

                    // The impression is also sent to Firebase only on a live server, with the
                    // value converted from micros; for example, a valueMicros of 1500000 gives
                    // 1.5.
                    if (JoypleGameInfoManager.GetInstance().isLiveServer) {
                        val bundle = Bundle().apply {
                            putString("currency", adValue.currencyCode)
                            putInt("precision", adValue.precisionType)
                            putString("adunitid", _joypleIAAMediationData.adNetworkAdUnitId)
                            putString("network", _admobRewardedAd?.responseInfo?.mediationAdapterClassName)
                            putDouble("value", adValue.valueMicros.toDouble() / 1000000)
                        }

                        sendFirebaseAnalytics(activity, bundle)
                    }

                    // This second bundle goes to the server on every paid event; it keeps the raw
                    // micros and stores precision as a string.
                    val bundle = Bundle().apply {
                        putString("mediation", _admobRewardedAd?.responseInfo?.mediationAdapterClassName)
                        putString("currency_code", adValue.currencyCode)
                        putString("precision", adValue.precisionType.toString())
                        putLong("value_micros", adValue.valueMicros)
                    }

                    JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.AD_VALUE_RECEIVED, bundle)
                }
            }
        }
    }

    // Logs "paid_ad_impression" to Firebase Analytics through reflection; failures are only logged
    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    private fun sendFirebaseAnalytics(contex: Context, bundle: Bundle) {
        try {
            // The class and its methods are looked up at runtime, so if Firebase Analytics is not
            // on the classpath the lookup throws and nothing is sent.
            val classFirebaseAnalytics = Class.forName("com.google.firebase.analytics.FirebaseAnalytics")
            val getInstanceMethod = classFirebaseAnalytics.getDeclaredMethod("getInstance", Context::class.java)
            val logEventMethod = classFirebaseAnalytics.getDeclaredMethod("logEvent", String::class.java, Bundle::class.java)

            // getInstance is static, so it is invoked with a null receiver; its result is the
            // instance that logEvent is invoked on.
            logEventMethod.invoke(getInstanceMethod.invoke(null, contex), "paid_ad_impression", bundle)
        } catch (e: Exception) {
            JoypleLogger.d(e.message)
        }
    }
}
