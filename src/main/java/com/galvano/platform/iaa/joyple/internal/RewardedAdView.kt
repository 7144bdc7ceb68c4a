/*
 * Plays a rewarded video ad inside a host Activity, with a transparent full-screen WebView page
 * drawn over a centered SurfaceView that shows the video. render() prepares the MediaPlayer
 * asynchronously, and its prepared, buffering, error and timeout paths share _loadingCallbackLock
 * and _isCallbackFinish so that only the first of them reaches the caller's callback. onCreate
 * builds the layout and loads the HTML template; once the page finishes loading, playback starts,
 * a SHOWED event is logged and a one-second timer pushes the play position into the page. The page
 * answers through the JoypleData bridge to grant the reward, close, open the landing URL or toggle
 * sound.
 */
package com.galvano.platform.iaa.joyple.internal

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import com.galvano.platform.common.JoypleGameInfoManager
import com.galvano.platform.common.core.JoypleResult
import com.galvano.platform.common.log.JoypleLogger
import com.galvano.platform.common.utils.JoypleUtil
import com.galvano.platform.iaa.AdEventType
import com.galvano.platform.iaa.model.JoypleIAAData
import com.galvano.platform.iaa.model.JoypleIAAJoypleData
import com.galvano.platform.iaa.net.JoypleIAAServerApi

import java.util.Timer
import java.util.TimerTask

/**
 * Lifecycle callbacks arrive from the host activity through IIAAActivityListener; _uniqId is what
 * a successful load hands back to render's callback, and _joypleIAAData decides between the
 * bundled default ad and server-supplied ad data.
 */
internal class RewardedAdView(private val _uniqId: String, private val _joypleIAAData: JoypleIAAData) : IIAAActivityListener {
    companion object {
        private val TAG = JoypleUtil.GetClassTagName(RewardedAdView::class.java)

        /**
         * Loading timeout in milliseconds (15 seconds), after which render reports error -5011 if
         * nothing else has reported yet.
         */
        private const val VIDEO_TIME_OUT_VALUE = 15 * 1000L
    }

    private lateinit var _activity: Activity

    private var _isRewared = false                      // 보상 완료 상태 여부
    private var _isSendClickEvent = false               // Click Event 전송 여부
    private var _isCallbackFinish = false               // 비디오 로딩에 대한 콜백 상태 여부
    private var _isWebViewLoadingFinish = false         // 광고 뷰 화면 로딩 상태 여부
    private var _isVideoPrepared = false                // 비디오 로딩 상태 여부
    private var _isVideoFinish = false                  // 비디오 시청 완료 상태 여부
    private lateinit var _webView: WebView              // 광고 뷰 화면 웹뷰
    private lateinit var _surfaceView: SurfaceView      // 비디오 뷰 화면 서피스 뷰
    private var _movieTimer: Timer? = null              // 비디오 타이밍 체크용 타이머
    /**
     * One Timer per instance; loadingFinish cancels it, and a cancelled Timer rejects new tasks,
     * so render can schedule its timeout only once per instance.
     */
    private val _loadingTimer: Timer = Timer()          // 비디오 로딩 타이밍 체크용 타이머

    /**
     * Bridge calls, timer ticks and player callbacks post WebView and Activity work here so it
     * runs on the main thread.
     */
    private val _handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Held by every loading callback path while it checks and sets _isCallbackFinish.
     */
    private val _loadingCallbackLock = Object()

    private val _videoUrl: String
    private val _adTemplateHtml: String
    private val _landingUrl: String
    private val _timeToReward: Int
    private val _volume : Float
    private var _isMute = false

    private val _mediaPlayer : MediaPlayer

    init {
        // The default ad has no landing URL, so StoreView opens an empty URI for it.
        if (_joypleIAAData.isDefaultVideo) {
            _videoUrl = _joypleIAAData.defaultAdVideoFilePath
            _adTemplateHtml = _joypleIAAData.defaultAdTemplateHtml
            _landingUrl = ""
            _timeToReward = _joypleIAAData.defaultTimeToReward
        }
        else {
            // Any non-default data must be JoypleIAAJoypleData; another type makes this cast throw
            // during construction.
            val data: JoypleIAAJoypleData = _joypleIAAData as JoypleIAAJoypleData
            _videoUrl = data.videoUrl
            _adTemplateHtml = data.adTemplateHtml
            _landingUrl = data.landingUrl
            _timeToReward = data.timeToReward
        }

        _volume = JoypleGameInfoManager.GetInstance().getIAAVolume()
        // A stored volume of 0 starts the ad muted; unmuting then falls back to full volume (1f),
        // because restoring 0 would stay silent.
        if(_volume == 0f){
            _isMute = true
        }

        _mediaPlayer = MediaPlayer()
        _mediaPlayer.setVolume(_volume, _volume)

    }

    @SuppressLint("InflateParams", "SourceLockedOrientationActivity")
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        _activity = activity

        try {
            // Reads the system-wide configuration rather than the activity's, then locks to the
            // sensor variant of that orientation, so the screen can flip 180 degrees but not
            // switch between portrait and landscape; any failure leaves the orientation unchanged.
            val configuration = Resources.getSystem().configuration
            val activityInfo: Int
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                activityInfo = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

                JoypleLogger.d("$TAG ORIENTATION_PORTRAIT")
            } else {
                activityInfo = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

                JoypleLogger.d("$TAG ORIENTATION_LANDSCAPE")
            }

            _activity.requestedOrientation = activityInfo
        } catch (ex: java.lang.Exception) {
        }

        val surfaceView = SurfaceView(activity)

        val surfaceParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        surfaceParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        surfaceView.layoutParams = surfaceParams
        // The video display is attached only once the surface exists, in
        // SurfaceViewCallback.surfaceCreated.
        surfaceView.holder.addCallback(SurfaceViewCallback())
        _surfaceView = surfaceView

        _webView = WebView(activity)

        _webView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        _webView.isVerticalScrollBarEnabled = false
        _webView.isHorizontalScrollBarEnabled = false
        _webView.setBackgroundColor(Color.TRANSPARENT)
        // Returning true for ACTION_MOVE consumes drags so the page cannot scroll, while taps
        // still reach the page.
        _webView.setOnTouchListener { _, event -> event.action == MotionEvent.ACTION_MOVE }

        _webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val webSettings: WebSettings = _webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(false)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = true

        _webView.webViewClient = RewardedAdViewWebClient()

        // Page scripts call JoypleData.joypleResponse(message) to reach JoypleAndroidBridge.
        _webView.addJavascriptInterface(JoypleAndroidBridge(), "JoypleData")
        _webView.loadDataWithBaseURL(null, _adTemplateHtml, "text/html; charset=utf-8", "utf-8", null)

        val fullLayout = RelativeLayout(activity)
        fullLayout.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        fullLayout.setBackgroundColor(Color.BLACK)
        // The surface is added first so the transparent WebView sits on top of the video.
        fullLayout.addView(_surfaceView)
        fullLayout.addView(_webView)

        _activity.setContentView(fullLayout)
    }

    override fun onBackPressed() {
        // Back presses do nothing until the page has reported Reward.
        if (_isRewared) {
            doWebviewClose()
        }
    }

    override fun onResume() {
        JoypleLogger.d("$TAG onResume")

        // Resume restarts playback only after the page has loaded and before the video completes;
        // before the page loads, onPageFinished does the first start.
        if (_isVideoFinish == false && _isWebViewLoadingFinish) {
            _mediaPlayer.start()
            startCheckTime()
        }
    }

    override fun onPause() {
        JoypleLogger.d("$TAG onPause")

        if (_mediaPlayer.isPlaying) {
            _mediaPlayer.pause()
        }

        stopCheckTime()
    }

    override fun onDestroy() {
        JoypleLogger.d("$TAG onDestroy")

        // The player is released here, so no player call may follow onDestroy.
        stopCheckTime()
        _webView.clearCache(true)
        _mediaPlayer.stop()
        _mediaPlayer.release();
    }

    fun render(callback: (JoypleResult<String>) -> Unit) {
        try {
            JoypleLogger.d("$TAG Video Loading Start!!")
            JoypleLogger.d("$TAG Video Reward Time : ${_timeToReward}")

            // Runs on the timer thread: if no other path has reported within 15 seconds, it stops
            // and releases the player and reports -5011.
            _loadingTimer.schedule(object: TimerTask(){
                override fun run() {
                    synchronized(_loadingCallbackLock) {
                        JoypleLogger.d("$TAG Video Loading TimeOut!!!")

                        if (!_isCallbackFinish) {
                            _mediaPlayer.stop()
                            _mediaPlayer.release();
                            _isCallbackFinish = true
                            JoypleResult.onError(callback, -5011, "Video Loading TimeOut!!!")
                        }
                    }
                }
            }, VIDEO_TIME_OUT_VALUE)

            _mediaPlayer.setDataSource(_videoUrl)
            // A default video counts as loaded as soon as it is prepared; other videos wait for
            // enough buffering below.
            _mediaPlayer.setOnPreparedListener { _ ->
                _isVideoPrepared = true

                synchronized(_loadingCallbackLock) {
                    if (!_isCallbackFinish) {
                        if (_joypleIAAData.isDefaultVideo) {
                            loadingFinish()
                            JoypleResult.onSuccess(callback, _uniqId)
                        }
                    }
                }
            }
            _mediaPlayer.setOnBufferingUpdateListener { mp, percent ->
                JoypleLogger.d("$TAG onBufferingUpdate start, percent : $percent")

                synchronized(_loadingCallbackLock) {
                    if (!_isCallbackFinish) {
                        // Fully buffered video always counts as loaded.
                        if (percent == 100) {
                            loadingFinish()
                            JoypleResult.onSuccess(callback, _uniqId)
                        }
                        else {
                            // Duration is checked because it is only meaningful after preparation.
                            if (_isVideoPrepared && mp.duration >= 0) {
                                // Percentage of the video the reward time covers; with
                                // _timeToReward 15 (seconds) and a duration of 30000 ms, 15 * 100
                                // / 30 gives 50, so loading succeeds once 50% is buffered. If the
                                // reward time exceeds the duration the value passes 100 and only
                                // the fully buffered case can succeed.
                                val timePercent = Math.ceil(_timeToReward * 100.0 / (mp.duration / 1000.0))

                                JoypleLogger.d("$TAG onBufferingUpdate : mp(${mp.duration}), percent($percent), timePercent($timePercent)")

                                if (percent >= timePercent) {
                                    loadingFinish()
                                    JoypleResult.onSuccess(callback, _uniqId)
                                }
                            }
                        }
                    }
                }
            }
            // Reports the error's extra code with its label if nothing has reported yet; returning
            // true marks the error handled, so MediaPlayer does not also call the completion
            // listener.
            _mediaPlayer.setOnErrorListener { _, what, extra ->
                JoypleLogger.d("$TAG Video Loading setOnErrorListener : $what")

                synchronized(_loadingCallbackLock) {
                    if (!_isCallbackFinish) {
                        loadingFinish()
                        JoypleResult.onError(callback, extra, getMediaErrorMessage(extra))
                        return@setOnErrorListener true
                    }
                }

                return@setOnErrorListener true
            }
            // Completion runs once: it stops the position timer and sends the reward time as the
            // final play time.
            _mediaPlayer.setOnCompletionListener {
                JoypleLogger.d("${TAG}MediaPlayer Finish!!!")

                if (_isVideoFinish) {
                    return@setOnCompletionListener
                }

                _isVideoFinish = true
                stopCheckTime()

                _handler.post { _webView.loadUrl("javascript:setPlayTime('$_timeToReward')") }
            }

            // Preparation finishes later on the listeners above; exceptions thrown while setting
            // up, such as from setDataSource, land in the catch and report -5103.
            _mediaPlayer.prepareAsync()
        }
        catch (e: Exception) {
            e.printStackTrace()
            JoypleResult.onError(callback, -5103, e.javaClass.simpleName)
        }
    }

    /**
     * Must be called while holding _loadingCallbackLock, so the timeout task cannot report after a
     * success or error has already been sent.
     */
    private fun loadingFinish() {
        JoypleLogger.d("$TAG Loading Callback Call!")
        _isCallbackFinish = true
        _loadingTimer.cancel()
        _loadingTimer.purge()
    }

    /**
     * Does nothing if a timer is already running; otherwise ticks at once and then every 1000 ms.
     * Each tick checks the player state on the timer thread but reads the position and calls the
     * page on the main thread.
     */
    private fun startCheckTime() {
        if (null != _movieTimer) {
            return
        }

        _movieTimer = Timer()
        _movieTimer?.schedule(object: TimerTask(){
            override fun run() {
                JoypleLogger.d("$TAG startCheckTime!!!")

                // After completion the tick calls startCheckTime, which returns at once because
                // _movieTimer is still set, so the tick sends nothing.
                if (_isVideoFinish) {
                    startCheckTime()
                    return
                }
                
                if (_mediaPlayer.isPlaying == false) {
                    return
                }

                _handler.post {
                    // Whole seconds only, so 12500 ms is sent as 12.
                    val currentSecond = _mediaPlayer.currentPosition / 1000
                    _webView.loadUrl("javascript:setPlayTime('$currentSecond')")
                }
            }
        }, 0, 1000)
    }

    private fun stopCheckTime() {
        // Clearing the reference lets the next startCheckTime create a fresh timer, since a
        // cancelled Timer cannot be reused.
        _movieTimer?.cancel()
        _movieTimer = null
    }

    private fun doWebviewClose() {
        _activity.finish()
    }

    /**
     * Gives a readable label to the code MediaPlayer passes as extra, with a generic label for any
     * other code.
     */
    private fun getMediaErrorMessage(errorCode: Int): String {
        return when (errorCode) {
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "MEDIA_ERROR_TIMED_OUT"
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "MEDIA_ERROR_UNSUPPORTED"
            MediaPlayer.MEDIA_ERROR_MALFORMED -> "MEDIA_ERROR_MALFORMED"
            MediaPlayer.MEDIA_ERROR_IO -> "MEDIA_ERROR_ID"
            else -> "MEDIA_ERROR"
        }
    }

    private inner class JoypleAndroidBridge {
        @JavascriptInterface
        fun joypleResponse(message: String)
        {
            JoypleLogger.d("${TAG}Android Bridge : $message")

            _handler.post {
                when (message) {
                    "Reward" -> {
                        // The result code RESULT_FIRST_USER with the Reward extra set to true is
                        // what the host receives once the activity finishes; this also enables the
                        // back key.
                        _isRewared = true

                        val intent = Intent()
                        intent.putExtra("Reward", true)
                        _activity.setResult(Activity.RESULT_FIRST_USER, intent)
                    }
                    "Close" -> {
                        doWebviewClose()
                    }
                    "StoreView" -> {

                        // Playback pauses before the landing page opens; onResume restarts it when
                        // the user returns, and the CLICKED event is logged only for the first
                        // click.
                        _mediaPlayer.pause()

                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(_landingUrl)
                        _activity.startActivity(intent)

                        if (!_isSendClickEvent) {
                            _isSendClickEvent = true
                            JoypleIAAServerApi.logEvent(_joypleIAAData, AdEventType.CLICKED)
                        }
                    }
                    "Mute" -> {
                        // Flips between muted and the stored volume and tells the page the new
                        // sound state so its button matches.
                        if (_isMute) {
                            _isMute = false
                            if (_volume > 0) {
                                _mediaPlayer.setVolume(_volume, _volume)
                            } else {
                                _mediaPlayer.setVolume(1f,1f)
                            }
                            _webView.loadUrl("javascript:videoSoundToggle(false)")
                        } else {
                            _isMute = true
                            _mediaPlayer.setVolume(0f,0f)
                            _webView.loadUrl("javascript:videoSoundToggle(true)")
                        }
                    }
                }
            }
        }
    }

    private inner class RewardedAdViewWebClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            JoypleLogger.d("$TAG onPageStarted, url : $url")
        }

        /**
         * Sends the reward time, a zero play time and the current sound state to the page before
         * starting playback, so the page shows the right state from the first frame; SHOWED is
         * logged at this point.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            JoypleLogger.d("$TAG onPageFinished, url : $url")

            view?.loadUrl("javascript:setRewardTime('$_timeToReward')")
            view?.loadUrl("javascript:setPlayTime('0')")

            if (_isMute) {
                view?.loadUrl("javascript:videoSoundToggle(true)")
            } else {
                view?.loadUrl("javascript:videoSoundToggle(false)")
            }

            _isWebViewLoadingFinish = true

            _mediaPlayer.start()
            JoypleIAAServerApi.logEvent(_joypleIAAData, AdEventType.SHOWED)

            startCheckTime()
        }

        @Deprecated("Deprecated in Java")
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            JoypleLogger.d("$TAG onReceivedError, errorCode : $errorCode, errorMsg : $description, url : $failingUrl")
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            JoypleLogger.d("$TAG onReceivedError, errorCode : ${error?.errorCode}, errorMsg : ${error?.description}, url : ${request?.url}")
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            JoypleLogger.d("$TAG onReceivedHttpError, errorCode : ${errorResponse?.statusCode}, url : ${request?.url}")
        }
    }

    private inner class SurfaceViewCallback: SurfaceHolder.Callback {
        /**
         * Fits the video inside the surface while keeping its aspect ratio. For a 1080x1920
         * surface and a 1280x720 video, 1080/1280 is smaller than 1920/720, so the width stays
         * 1080 and the height becomes 1080 / 1.778 = 607, plus 1 gives 608.
         */
        override fun surfaceCreated(holder: SurfaceHolder) {
            JoypleLogger.d("$TAG SurfaceView surfaceCreated")

            var videoX = _surfaceView.width
            var videoY = _surfaceView.height
            val sx = videoX.toFloat()
            val sy = videoY.toFloat()
            val vx = _mediaPlayer.videoWidth.toFloat()
            val vy = _mediaPlayer.videoHeight.toFloat()

            val mvx = vx / vy

            if (sx / vx > sy / vy) {
                videoX = (sy * mvx).toInt()
            } else {
                videoY = (sx / mvx).toInt()
            }
            videoY += 1
            holder.setFixedSize(videoX, videoY)
            // Attaches the sized surface as the player's display.
            _mediaPlayer.setDisplay(holder)
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            JoypleLogger.d("$TAG SurfaceView surfaceChanged")
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            JoypleLogger.d("$TAG SurfaceView surfaceDestroyed")
        }
    }
}
