package com.galvano.platform.iaa

import android.content.Context
import com.galvano.platform.common.JoypleGameInfoManager

object JoypleIAAUtils {
    private const val TEST_INIT_FAIL_KEY = "com.galvano.platform.iaa_test_init_fail"

    /**
     * QA switch: true when the game's meta-data TEST_INIT_FAIL_KEY (comma-separated AdNetworkType names, e.g.
     * "ADMOB,MAX") names this network, whose init and loads then fail.
     */
    fun enalbeTestInitFail(context: Context, adNetworkType: AdNetworkType): Boolean {
        val names = JoypleGameInfoManager.GetMetaData(context).getString(TEST_INIT_FAIL_KEY) ?: return false
        return names.split(",").any { it.trim().equals(adNetworkType.name, ignoreCase = true) }
    }
}
