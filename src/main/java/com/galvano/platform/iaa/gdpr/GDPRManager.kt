package com.galvano.platform.iaa.gdpr

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.CountDownLatch

/**
 * GDPR consent over Google's consent SDK (UMP). The consent state is known once requestConsentInfoUpdate has
 * answered (at IAA init); until then no ad may be requested.
 */
object GDPRManager {
    private val TAG = JoypleUtil.GetClassTagName(GDPRManager::class.java)
    private val _uiThreadHandler = Handler(Looper.getMainLooper())
    private var _consentInformation: ConsentInformation? = null

    /** Refreshes the consent state (on the UI thread); the callback hears when it is known. */
    fun requestConsentInfoUpdate(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        _consentInformation = consentInformation
        _uiThreadHandler.post {
            consentInformation.requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(), {
                JoypleLogger.d(TAG + "consentStatus : %d", consentInformation.consentStatus)
                JoypleResult.onSuccess(callback)
            }, { formError ->
                JoypleLogger.d(TAG + "requestConsentInfoUpdate error : %s", formError.message)
                JoypleResult.onError(callback, formError.errorCode, formError.message)
            })
        }
    }

    /** True while consent is still to be asked. */
    fun isConsentRequired(): Boolean =
        _consentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED

    fun canRequestAds(): Boolean = _consentInformation?.canRequestAds() ?: false

    fun isPrivacyOptionsRequirement(): Boolean =
        _consentInformation?.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    fun showPrivacyOptionsForm(activity: Activity, callback: (JoypleResult<Void>) -> Unit) {
        _uiThreadHandler.post {
            UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError ->
                if (formError == null) {
                    JoypleResult.onSuccess(callback)
                } else {
                    JoypleResult.onError(callback, formError.errorCode, formError.message)
                }
            }
        }
    }

    /** Called off the UI thread: shows the consent form if consent is still to be asked; returns once it closes. */
    fun show(activity: Activity) {
        val latch = CountDownLatch(1)
        _uiThreadHandler.post {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                formError?.let { JoypleLogger.d(TAG + "ConsentForm error : %s", it.message) }
                latch.countDown()
            }
        }
        latch.await()
    }
}
