/*
 * Exposes a process-wide singleton that fronts an ad core loaded by reflection, and forwards init,
 * rewarded-ad loading, GDPR forms, the debugger and skip logging to it. init must succeed before
 * loadRewardedAd or showPrivacyOptionsForm will go on, because both check the _init flag that init
 * sets. init and loadRewardedAd share one in-progress flag, so only one of them runs at a time.
 * Each takes the flag before calling the core, clears it in the core's callback and posts the
 * result to the main thread. Calls made before the core is loaded fall back to null or fixed
 * defaults.
 */
package com.galvano.platform.iaa

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.common.utils.ObjectUtils
import com.galvano.platform.iaa.model.AdNetworkAdapterStatus

/**
 * 동영상 광고 매니저
 */
class JoypleIAAService {
    companion object {
        private const val JOYPLE_IAA_CORE_PATH = "com.galvano.platform.iaa.JoypleIAAImpl"

        private val TAG = JoypleUtil.GetClassTagName(JoypleIAAService::class.java)

        @JvmStatic
        val Instance: JoypleIAAService by lazy { JoypleIAAService() }
    }

    // 초기 성공 여부 플래그
    private var _init = false

    // Joyple IAA 헬퍼 인터페이스
    private var _joypleIAAHelper: IJoypleIAAHelper? = null

    // UI 스레드에서 실행하기 위한 핸들러
    private val _uiThreadHandler = Handler(Looper.getMainLooper())

    // 하나의 API 만 실행하기 위한 락
    private val _asyncInProgressLock = Any()

    /**
     * True from the start of an init or load until the core answers, or until the call fails after
     * taking it.
     */
    private var _asyncInProgress = false

    /**
     * JoypleIAA 초기화
     *
     * init (async)
     */
    fun init(activity: Activity?, callback: (JoypleResult<List<AdNetworkAdapterStatus>>) -> Unit) {

        if (activity == null) {
            JoypleResult.onError(callback, -601, "Activity is Null")
            return
        }

        if (!flagStartAsync()) {
            JoypleResult.onError(callback, -5017, "The API has been called redundantly.")
            return
        }

        try {
            // The core is looked up once and then reused. A failed lookup leaves it null, so the
            // next init tries the lookup again.
            _joypleIAAHelper = _joypleIAAHelper ?: getJoypleIAAHelper()
        } catch (t: Exception) {
            t.printStackTrace()
            JoypleLogger.d(TAG + "Not Found JoypleIAACore!!")
            // Releases the flag taken above, so a later init is not rejected as redundant.
            flagEndAsync()
            JoypleResult.onError(callback, -5008, "Not Found JoypleIAACore!!")
            return
        }

        _joypleIAAHelper?.init(activity) { result ->
            flagEndAsync()
            // _init follows the latest result, so a failed re-init makes later loads fail with
            // -5012.
            _init = result.isSuccess
            _uiThreadHandler.post {
                callback(result)
            }
        }
    }

    /**
     * JoypleRewardedAd load
     *
     * loadRewardedAd
     */
    fun loadRewardedAd(activity: Activity?, joypleUnitId: String?, callback: (JoypleResult<JoypleRewardedAd>) -> Unit) {

        // This check runs before the flag is taken, so nothing needs releasing here.
        if (activity == null || joypleUnitId == null) {
            JoypleResult.onError(callback, -5000, "Invalid parameter: activity or joypleUnitId is null.")
            return
        }

        val checkResult = checkLoadRewardedAd(joypleUnitId)
        if (!checkResult.isSuccess) {
            // -5017 means another call holds the flag and this one never took it. Every other
            // failure happens after checkLoadRewardedAd took the flag, so it must be released.
            if (checkResult.errorCode != -5017) flagEndAsync()
            JoypleResult.onError(callback, checkResult)
            return
        }

        // On success the flag stays held until the core calls back, which blocks init and other
        // loads in the meantime.
        _joypleIAAHelper?.loadRewardedAd(activity, joypleUnitId) { result ->
            flagEndAsync()
            _uiThreadHandler.post {
                callback(result)
            }
        }
    }

    /**
     * 애드몹&맥스 매개 중재 디버거
     *
     * Admob Max 테스트 모드 실행
     */
    fun showMediationDebugger(context: Context, adNetworkType: AdNetworkType): Unit? {
        return _joypleIAAHelper?.showMediationDebugger(context, adNetworkType)
    }

    /**
     * GDPR 설정 창이 필요한지 확인
     */
    fun isPrivacyOptionsRequirement(): Boolean {
        return _joypleIAAHelper?.isPrivacyOptionsRequirement() ?: false
    }

    fun canRequestAds(): Boolean {
        // With no core loaded, ad requests are reported as allowed.
        return _joypleIAAHelper?.canRequestAds() ?: true
    }

    /**
     * GDPR 설정 창 실행
     */
    fun showPrivacyOptionsForm(activity: Activity?, callback: (JoypleResult<Void>) -> Unit) {

        if (activity == null) {
            JoypleResult.onError(callback, -601, "Activity is Null")
            return
        }

        if (!_init) {
            JoypleResult.onError(callback, -5012, "Joyple IAA Not Init!!")
            return
        }

        // This takes no in-progress flag, and the result is passed on as the core delivers it, not
        // posted to the main thread.
        _joypleIAAHelper?.showPrivacyOptionsForm(activity) { result ->
            callback(result)
        }
    }

    /**
     * 광고 스킵 이벤트를 로깅
     */
    fun logAdSkipEvent(type: AdSkipEventType, placement: String): Unit? {
        return _joypleIAAHelper?.logAdSkipEvent(type, placement)
    }

    /**
     * JoypleRewardedAd 호출 여부 판단
     */
    private fun checkLoadRewardedAd(joypleUnitId: String): JoypleResult<Void> {

        // The flag is taken first, so every later failure returns with it held and the caller has
        // to release it.
        if (!flagStartAsync()) {
            return JoypleResult.GetFailResult(-5017, "The API has been called redundantly.")
        }

        if (!_init) {
            return JoypleResult.GetFailResult(-5012, "Joyple IAA Not Init!!")
        }

        if (ObjectUtils.isEmpty(joypleUnitId)) {
            return JoypleResult.GetFailResult(-5001, "Ad unitId is null!!")
        }

        if (ObjectUtils.isEmpty(JoypleGameInfoManager.GetInstance().getIAAUserKey())) {
            return JoypleResult.GetFailResult(-5002, "userkey is null!!")
        }

        if (ObjectUtils.isEmpty(JoypleGameInfoManager.GetInstance().getIAAGameCharacterInfo())) {
            return JoypleResult.GetFailResult(-5003, "joypleGameCharacter is null!!")
        }

        return JoypleResult.GetSuccessResult()
    }

    /**
     * 유저정보 셋팅 함수
     */
    fun setUserInfo(userKey: String?, characterId: String?) {
        JoypleGameInfoManager.GetInstance().setUserInfo(userKey, characterId)
    }

    /**
     * Volume 설정
     */
    fun setVolume(volume: Float) {
        JoypleGameInfoManager.GetInstance().setIAAVolume(volume)
    }

    @Throws(Exception::class)
    private fun getJoypleIAAHelper(): IJoypleIAAHelper {

        // IAA 클래스 및 인스턴스 생성
        val clazz = Class.forName(JOYPLE_IAA_CORE_PATH)
        // This calls the class's static getInstance. A missing class or method, or a failed cast,
        // throws, and init turns that into -5008.
        val method = clazz.getMethod("getInstance")
        return method.invoke(null) as IJoypleIAAHelper
    }

    private fun flagStartAsync(): Boolean {
        // Test and set happen under one lock, so two threads can't both see false and both start.
        synchronized(_asyncInProgressLock) {
            if (!_asyncInProgress) {
                _asyncInProgress = true
                return true
            }
        }

        return false
    }

    private fun flagEndAsync() {
        synchronized(_asyncInProgressLock) {
            _asyncInProgress = false
        }
    }
}
