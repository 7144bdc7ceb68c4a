/*
 * Adapter that produces JoypleMediationRewardedAd objects: init always succeeds and the debugger
 * call does nothing, while loadRewardedAd asks JoypleMediationManager to create an ad view and
 * wraps the returned id together with the request data.
 */
package com.galvano.platform.iaa.joyple

import android.app.Activity
import android.content.Context

import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.IJoypleIAAAdapter
import com.galvano.platform.iaa.JoypleRewardedAd
import com.galvano.platform.iaa.joyple.internal.JoypleMediationManager
import com.galvano.platform.iaa.model.JoypleIAAData

class JoypleMediationImpl : IJoypleIAAAdapter {
    override fun init(activity: Activity): JoypleResult<Void> {
        return JoypleResult.GetSuccessResult()
    }

    override fun showMediationDebugger(context: Context) {
        return
    }

    override fun loadRewardedAd(
        activity: Activity,
        joypleIAAData: JoypleIAAData,
        callback: (JoypleResult<JoypleRewardedAd>) -> Unit
    ) {
        val callbackOnce = JoypleResult.once(callback)

        JoypleMediationManager.createRewardedAdView(joypleIAAData) { result ->
            if (!result.isSuccess) {
                JoypleResult.onError(callbackOnce, result)
                return@createRewardedAdView
            }

            val uniqId = result.content
            // A successful result with a null or empty id reports nothing, so the caller's
            // callback is not invoked in that case.
            if (!uniqId.isNullOrEmpty()) {
                val mediationRewardedAd = JoypleMediationRewardedAd(uniqId, joypleIAAData)
                JoypleResult.onSuccess(callbackOnce, mediationRewardedAd)
            }
        }
    }
}
