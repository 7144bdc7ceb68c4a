/*
 * Adapts the AdMob SDK to the IJoypleIAAAdapter contract. Both init and loadRewardedAd return an
 * error result when the ADMOB test-failure switch is on or GDPRManager forbids ad requests.
 * Otherwise they start MobileAds once, which the shared _isInit flag records. A successful load
 * wraps the SDK's RewardedAd and the mediation data in an AdmobMediationRewardedAd, which is
 * returned for showing.
 */
package com.galvano.platform.iaa.admob

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.AdNetworkType
import com.galvano.platform.iaa.IJoypleIAAAdapter
import com.galvano.platform.iaa.JoypleIAAUtils
import com.galvano.platform.iaa.JoypleRewardedAd
import com.galvano.platform.iaa.gdpr.GDPRManager
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleIAAMediationData

class AdmobMediationImpl : IJoypleIAAAdapter {	
	
	companion object {
		private val TAG = JoypleUtil.GetClassTagName(AdmobMediationImpl::class.java)
	}
	private val _uiThreadHandler = Handler(Looper.getMainLooper())
	/**
	 * Set only after MobileAds.initialize has returned, in either init or loadRewardedAd, so later
	 * calls skip initialization.
	 */
	private var _isInit = false
	
	override fun init(activity: Activity): JoypleResult<Void> {
        JoypleLogger.i(TAG + "Init Version")
        if (JoypleIAAUtils.enalbeTestInitFail(activity, AdNetworkType.ADMOB)) return JoypleResult.GetFailResult(-5010, "Not Found Admob SDK")
        if(!GDPRManager.canRequestAds()) return JoypleResult.GetFailResult(-5200, "GDPR")
        // Checked after the two refusals, so an earlier success never bypasses the test switch or
        // GDPR.
        if(_isInit) return JoypleResult.GetSuccessResult()

        return try {
            MobileAds.initialize(activity)
            _isInit = true
            JoypleResult.GetSuccessResult()
        } catch (e: Exception) {
            JoypleResult.GetFailResult(-5010, "Not Found Admob SDK")
        }
	}

	override fun showMediationDebugger(context: Context) {
		// Posted to the main looper so that any thread can open the ad inspector; the empty
		// listener ignores the outcome.
		_uiThreadHandler.post {
			MobileAds.openAdInspector(context){
			}
		}
	}

	override fun loadRewardedAd(
        activity: Activity,
        joypleIAAData: JoypleIAAData,
        callback: (JoypleResult<JoypleRewardedAd>) -> Unit
	) {
        // Every result below goes through this wrapped callback rather than the caller's,
        // including the SDK callbacks that arrive later.
        val callback = JoypleResult.once(callback)
        if (JoypleIAAUtils.enalbeTestInitFail(activity, AdNetworkType.ADMOB)){
            JoypleResult.onError(callback, -5010, "Not Found Admob SDK")
            return
        }

        // As in init(), no SDK call is made until consent allows ad requests.
        if (!GDPRManager.canRequestAds()) {
            JoypleResult.onError(callback, -5200, "GDPR")
            return
        }
        if (!_isInit) {
            MobileAds.initialize(activity)
            _isInit = true
        }

        // Volume, request building and the load call run on the main looper. The try covers only
        // exceptions thrown while the load starts, not failures the SDK reports through
        // onAdFailedToLoad.
        _uiThreadHandler.post {
            try {
                MobileAds.setAppVolume(JoypleGameInfoManager.GetInstance().iaaVolume)
                val adRequest = AdRequest.Builder().build()
                RewardedAd.load(activity, joypleIAAData.adNetworkAdUnitId, adRequest, object : RewardedAdLoadCallback() {
                    override fun onAdLoaded(ad: RewardedAd) {
                        (joypleIAAData as JoypleIAAMediationData).setRewardInfo(ad.rewardItem.type, ad.rewardItem.amount)
                        JoypleResult.onSuccess(callback, AdmobMediationRewardedAd(joypleIAAData, ad))
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        JoypleLogger.d("AdError : $adError")
                        // Load errors are passed on with the SDK's own code and message.
                        JoypleResult.onError(callback, adError.code, adError.message)
                    }
                })
            } catch (e: Exception) {
                JoypleResult.onError(callback, -5106, e.message)
            }
        }
	}
}
