package com.galvano.platform.billing;

import android.content.Intent;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.utils.JoypleUtil;

/** Holds the store service a game hands it: starts it, passes activity results to it, stops it. */
public class JoypleBillingService {
    private static final String TAG = JoypleUtil.GetClassTagName(JoypleBillingService.class);

    private IIabService mIabService;

    public static JoypleBillingService GetInstance() {
        return JoypleBillingServiceHolder.instance;
    }

    private static final class JoypleBillingServiceHolder {
        public static JoypleBillingService instance = new JoypleBillingService();
    }

    /** Keeps the store service (stopping an earlier, different one) and starts it. */
    public void startService(IIabService iabService, IJoypleResultCallback<Void> callback) {
        JoypleLogger.d(TAG + "startService : " + iabService);
        if (mIabService != null && mIabService != iabService) {
            mIabService.stopIabService();
        }
        mIabService = iabService;
        iabService.startIabService(callback);
    }

    public IIabService getIabService() {
        return mIabService;
    }

    /** True when the held store service took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return mIabService != null && mIabService.handleActivityResult(requestCode, resultCode, data);
    }

    public void stopService() {
        JoypleLogger.d(TAG + "stopService : " + mIabService);
        if (mIabService != null) {
            mIabService.stopIabService();
            mIabService = null;
        }
    }
}
