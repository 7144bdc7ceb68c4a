/*
 * Rewarded ad tied to a view registered in JoypleMediationManager under _uniqId, showable once per
 * instance. show logs COMPLETED or a show failure to JoypleIAAServerApi before passing the result
 * on. showImpl either grants the reward directly when ad-free rewards are available, or launches
 * JoypleIAAActivity with the id through JoypleProxyActivity and turns the returned Reward extra
 * into success or error -5006. release and the activity result both remove the registered view.
 */
package com.galvano.platform.iaa.joyple

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.galvano.platform.common.core.JoypleProxyActivity
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.AdEventType
import com.galvano.platform.iaa.JoypleRewardedAd
import com.galvano.platform.iaa.joyple.internal.JoypleMediationManager
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleRewardItem
import com.galvano.platform.iaa.net.JoypleIAAServerApi

class JoypleMediationRewardedAd(private val _uniqId: String, private val _joypleIAAData: JoypleIAAData) :
    JoypleRewardedAd(_joypleIAAData) {
    private var _isAlreadyShown = false

    override fun show(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit) {
        if (_isAlreadyShown) {
            JoypleResult.onError(callback, -5005, "You have already watched the Ad!!")
            return
        }

        // Set before the check in showImpl runs, so even a failed first attempt makes every later
        // show on this instance fail with -5005.
        _isAlreadyShown = true

        showImpl(activity, placement) { result ->
            if (result.isSuccess) {
                JoypleIAAServerApi.logEvent(_joypleIAAData, AdEventType.COMPLETED)
            } else {
                JoypleIAAServerApi.logEventWithShowFailed(_joypleIAAData, result)
            }
            callback(result)
        }
    }

    override fun rewardDone() {
        JoypleIAAServerApi.logEvent(_joypleIAAData, AdEventType.EARNED_REWARD)
    }

    override fun release() {
        JoypleMediationManager.removeRewaredAdView(_uniqId)
    }

    override fun isGDPRDelay(): Boolean {
        return false
    }

    private fun showImpl(activity: Activity, placement: String, callback: (JoypleResult<JoypleRewardItem>) -> Unit) {
        val callbackOnce = JoypleResult.once(callback)

        checkShowAd { result ->
            if (!result.isSuccess) {
                JoypleResult.onError(callbackOnce, result)
                return@checkShowAd
            }

            // Stored on the data object that both paths below pass to logEvent and read rewardItem
            // from.
            _joypleIAAData.placement = placement
            // Ad-free rewards: grant the reward without showing an ad
            if (JoypleMediationManager.checkAdFreeRewardsAvailability(_joypleIAAData)) {
                // The ad-free path logs SHOWED itself and returns the configured rewardItem
                // without opening any activity.
                JoypleIAAServerApi.logEvent(_joypleIAAData, AdEventType.SHOWED)
                flagIAAShowEndAsync()
                JoypleResult.onSuccess(callbackOnce, _joypleIAAData.rewardItem)
                return@checkShowAd
            }

            val intent = Intent(activity, JoypleIAAActivity::class.java)
            // The key must match UNIQUE_ID_KEY in JoypleIAAActivity, or that activity finds no
            // listener and finishes at once.
            intent.putExtra("uniq_id", _uniqId)

            JoypleProxyActivity.RunJoypleActivity(activity, intent, object : JoypleProxyActivity.JoypleActivityListener {
                override fun onCreate(parent: Activity, savedInstanceState: Bundle?) {
                    return
                }

                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    flagIAAShowEndAsync()
                    // The view is removed on every result, rewarded or not.
                    JoypleMediationManager.removeRewaredAdView(_uniqId)

                    // A missing intent or a missing Reward extra counts as not rewarded and yields
                    // error -5006.
                    val isOK = data?.getBooleanExtra("Reward", false) ?: false
                    if (isOK) {
                        JoypleResult.onSuccess(callbackOnce, _joypleIAAData.rewardItem)
                    } else {
                        JoypleResult.onError(callbackOnce, -5006, "Reward Fail")
                    }
                }

                override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
                    return
                }
            })
        }
    }
}
