/*
 * Defers the real ad until show: after checkShowAd succeeds, work moves to the COMMON thread,
 * GDPRManager.show runs, and a fresh rewarded ad for the same ad unit is loaded through
 * JoypleIAAImpl and shown with the caller's callback. The loaded ad is held so that rewardDone and
 * release can forward to it.
 */
package com.galvano.platform.iaa.gdpr

import android.app.Activity

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.core.JoypleThreadManager
import com.galvano.platform.iaa.JoypleIAAImpl
import com.galvano.platform.iaa.JoypleRewardedAd
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleRewardItem

class GDPRMediationRewardedAd(private val _joypleIAAData: JoypleIAAData) : JoypleRewardedAd(_joypleIAAData) {
    /**
     * Null until a load inside show succeeds, and null again after release.
     */
    private var _gdprJoypleRewardedAd: JoypleRewardedAd? = null

    /**
     * Always true here, while JoypleMediationRewardedAd returns false.
     */
    override fun isGDPRDelay(): Boolean {
        return true
    }

    override fun show(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit) {
        checkShowAd { result: JoypleResult<Void> ->
            if (!result.isSuccess) {
                JoypleResult.onError(callback, result)
                return@checkShowAd
            }
            JoypleThreadManager.GetInstance().execute(JoypleThreadManager.EThreadType.COMMON) {
                flagIAAShowEndAsync()
                GDPRManager.show(activity)
                JoypleIAAImpl.getInstance()
                    .loadRewardedAd(activity, _joypleIAAData.joypleAdUnitId) { loadResult: JoypleResult<JoypleRewardedAd> ->
                        if (!loadResult.isSuccess) {
                            // A failed load skips show and leaves the held ad unchanged.
                            JoypleResult.onError(callback, loadResult)
                            return@loadRewardedAd
                        }
                        _gdprJoypleRewardedAd = loadResult.content
                        _gdprJoypleRewardedAd?.show(activity, placement, callback)
                    }
            }
        }
    }

    override fun rewardDone() {
        _gdprJoypleRewardedAd?.rewardDone()
        // Releasing right after the reward clears the held ad, so a later release call forwards to
        // nothing.
        release()
    }

    override fun release() {
        _gdprJoypleRewardedAd?.release()
        _gdprJoypleRewardedAd = null
    }
}
