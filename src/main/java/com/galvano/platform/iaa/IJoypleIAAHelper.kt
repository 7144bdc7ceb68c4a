/*
 * The calls the SDK's ad service makes into the ads core. Initialising, loading and the privacy
 * form answer through JoypleResult callbacks, while the two consent queries return their answer at
 * once.
 */
package com.galvano.platform.iaa

import android.app.Activity
import android.content.Context
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus

/**
 * The ads core that JoypleIAAService loads by name (JoypleIAAImpl).
 */
interface IJoypleIAAHelper {
    fun init(activity: Activity, callback: (JoypleResult<List<AdNetworkAdapterStatus>>) -> Unit)

    fun loadRewardedAd(activity: Activity, joypleUnitId: String, callback: (JoypleResult<JoypleRewardedAd>) -> Unit)

    fun showMediationDebugger(context: Context, adNetworkType: AdNetworkType)

    fun isPrivacyOptionsRequirement(): Boolean

    fun canRequestAds(): Boolean

    fun showPrivacyOptionsForm(activity: Activity, callback: (JoypleResult<Void>) -> Unit)

    fun logAdSkipEvent(type: AdSkipEventType, placement: String)
}
