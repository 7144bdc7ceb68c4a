/*
 * Wraps one loaded MAX rewarded ad so it can be shown once and then released. show() refuses once
 * the ad has been released; otherwise showImpl runs checkShowAd, stores the placement, and
 * installs an event listener and a revenue listener before calling showAd. The listener records
 * the reward in the shared mediation data and an AtomicBoolean, then settles the result when the
 * ad is hidden or fails to display. show()'s wrapper then releases the ad, logs completion or
 * failure to the server and passes the result on.
 */
package com.galvano.platform.iaa.max

import android.app.Activity
import android.os.Bundle
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinSdk
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.iaa.AdEventType
import com.galvano.platform.iaa.JoypleIAADataManager
import com.galvano.platform.iaa.JoypleRewardedAd
import com.galvano.platform.iaa.model.JoypleIAAMediationData
import com.galvano.platform.iaa.model.JoypleRewardItem
import com.galvano.platform.iaa.net.JoypleIAAServerApi
import java.util.concurrent.atomic.AtomicBoolean

class MaxMediationRewardedAd(private val _joypleIAAMediationData: JoypleIAAMediationData, private var _maxRewardedAd: MaxRewardedAd?) : JoypleRewardedAd(_joypleIAAMediationData) {
    override fun isGDPRDelay(): Boolean {
        return false
    }

    /**
     * Set by onUserRewarded and read in onAdHidden to choose between the reward item and -5006;
     * nothing resets it.
     */
    private val _rewardFinish = AtomicBoolean()

    override fun show(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit) {
        // release() sets the ad to null after every show attempt, so a second show on the same
        // object fails here without touching the SDK.
        if (_maxRewardedAd == null) {
            JoypleResult.onError(callback, -5005, "You have already watched the Ad!!")
            return
        }

        showImpl(activity, placement) {
            //여기서만 release 를 불러줍니다.
            release()

            // Release runs before logging and the callback, so the unit id is already free when
            // the caller's callback starts a new load.
            if (it.isSuccess) {
                JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.COMPLETED)
            } else {
                JoypleIAAServerApi.logEventWithShowFailed(_joypleIAAMediationData, it)
            }
            callback(it)
        }
    }

    override fun rewardDone() {
        JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.EARNED_REWARD)
    }

    override fun release() {
        // Removing the unit id lets loadMax accept the same JoypleUnitId again.
        JoypleIAADataManager.removeLoadJoypleUnitId(_joypleIAAMediationData.joypleAdUnitId)
        _maxRewardedAd?.setListener(null)
        _maxRewardedAd?.setRevenueListener(null)
        _maxRewardedAd?.destroy()
        _maxRewardedAd = null
    }


    private fun showImpl(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit) {
        val onceCallback = JoypleResult.once(callback)

        checkShowAd {
            // A failed check is passed through unchanged: no listener is set, showAd is not
            // called, and show() still releases the ad.
            if (it.isSuccess.not()) {
                JoypleResult.onError(onceCallback, it)
                return@checkShowAd
            }

            _joypleIAAMediationData.placement = placement

            _maxRewardedAd?.setListener(object : MaxRewardedAdListener {
                override fun onUserRewarded(p0: MaxAd, reward: MaxReward) {
                    JoypleLogger.d("Test Max Reward")
                    _joypleIAAMediationData.setRewardInfo(reward.label, reward.amount)
                    _rewardFinish.set(true)
                }

                override fun onAdLoaded(p0: MaxAd) {

                }

                override fun onAdDisplayed(p0: MaxAd) {
                    JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.SHOWED)
                }

                override fun onAdHidden(p0: MaxAd) {
                    JoypleLogger.d("Test Max onAdHidden")
                    flagIAAShowEndAsync()

                    // A reward that arrives only after the ad is hidden is not counted; the result
                    // is then -5006.
                    if (_rewardFinish.get()) {
                        JoypleResult.onSuccess(onceCallback, _joypleIAAMediationData.rewardItem)
                    } else {
                        JoypleResult.onError(onceCallback, -5006, "Reward Fail")
                    }
                }

                override fun onAdClicked(p0: MaxAd) {
                    JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.CLICKED)
                }

                override fun onAdLoadFailed(p0: String, p1: MaxError) {

                }

                override fun onAdDisplayFailed(p0: MaxAd, msg: MaxError) {
                    // A display failure also ends the show and carries MAX's error, which leads
                    // show() to release the ad and log a show failure.
                    flagIAAShowEndAsync()

                    JoypleResult.onError(onceCallback, msg.code, msg.message)
                }

                override fun onRewardedVideoStarted(p0: MaxAd) {

                }

                override fun onRewardedVideoCompleted(p0: MaxAd) {

                }
            })

            // Every paid event logs AD_VALUE_RECEIVED with this bundle; for example, revenue
            // 0.0123 becomes value_micros 12300.
            _maxRewardedAd?.setRevenueListener { ad ->
                val bundle = Bundle().apply {
                    putString("mediation", ad.networkName)
                    putString("currency_code", "USD")
                    putString("country_code", AppLovinSdk.getInstance(activity).configuration.countryCode)
                    putString("precision", ad.revenuePrecision)
                    // MAX gives revenue in dollars; the key takes micros, as AdMob's value does.
                    putLong("value_micros", Math.round(ad.revenue * 1000000))
                }

                JoypleIAAServerApi.logEvent(_joypleIAAMediationData, AdEventType.AD_VALUE_RECEIVED, bundle)
            }

            _maxRewardedAd?.showAd()
        }
    }
}
