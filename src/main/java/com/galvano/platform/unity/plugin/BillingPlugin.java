package com.galvano.platform.unity.plugin;

import android.content.Intent;

import com.galvano.platform.billing.JoypleBillingService;
import com.galvano.platform.unity.UnityCommon;

/**
 * Unity-facing bridge for billing: the store's activity results go to the billing service first.
 */
public class BillingPlugin extends UnityCommon {
    /** True when billing handled the result; false lets CommonPlugin have it. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return JoypleBillingService.GetInstance().onActivityResult(requestCode, resultCode, data);
    }
}
