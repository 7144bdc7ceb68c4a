package com.galvano.platform.iaa.joyple.internal

import android.app.Activity
import android.os.Bundle

/**
 * What JoypleIAAActivity hands on from its lifecycle to the ad view it shows.
 */
interface IIAAActivityListener {
    fun onCreate(activity: Activity, savedInstanceState: Bundle?)

    fun onResume()

    fun onPause()

    fun onDestroy()

    fun onBackPressed()
}
