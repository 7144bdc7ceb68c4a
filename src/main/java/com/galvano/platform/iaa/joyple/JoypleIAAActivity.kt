/*
 * Hosts a mediation rewarded ad screen: onCreate reads the uniq_id extra, asks
 * JoypleMediationManager for the matching IIAAActivityListener, and forwards create, resume,
 * pause, destroy and back-press to it. If the extra is missing or no listener is registered under
 * it, the activity finishes at once, and the later lifecycle forwards do nothing because the
 * listener stays null.
 */
package com.galvano.platform.iaa.joyple

import android.app.Activity
import android.os.Bundle

import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.joyple.internal.IIAAActivityListener
import com.galvano.platform.iaa.joyple.internal.JoypleMediationManager

class JoypleIAAActivity : Activity() {
    private var _activityListener: IIAAActivityListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val uniqId = intent.getStringExtra(UNIQUE_ID_KEY)
        JoypleLogger.d(TAG + " unitId : " + uniqId)

        _activityListener = if (uniqId != null) JoypleMediationManager.getRewaredAdView(uniqId) else null
        if (_activityListener == null) {
            JoypleLogger.d(TAG + " activityListener is null!!!!")
            finish()
            return
        }
        _activityListener?.onCreate(this, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        _activityListener?.onResume()
    }

    override fun onPause() {
        super.onPause()
        _activityListener?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        _activityListener?.onDestroy()
    }

    /**
     * super is not called, so the listener alone decides what back does on this screen.
     */
    override fun onBackPressed() {
        _activityListener?.onBackPressed()
    }

    companion object {
        private val TAG = JoypleUtil.GetClassTagName(JoypleIAAActivity::class.java)
        private const val UNIQUE_ID_KEY = "uniq_id"
    }
}
