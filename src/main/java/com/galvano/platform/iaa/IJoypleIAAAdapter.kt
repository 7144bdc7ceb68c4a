package com.galvano.platform.iaa

import android.app.Activity
import android.content.Context
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.iaa.model.JoypleIAAData

/**
 * One ad network: set up at init, then loads a rewarded ad for one network entry of a unit's ad data.
 */
interface IJoypleIAAAdapter {
    fun init(activity: Activity): JoypleResult<Void>

    fun showMediationDebugger(context: Context)

    fun loadRewardedAd(activity: Activity, joypleIAAData: JoypleIAAData, callback: (JoypleResult<JoypleRewardedAd>) -> Unit)
}
