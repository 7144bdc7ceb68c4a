package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin MAX's MaxRewardedAd (not the real SDK): one instance per ad unit until destroyed; a load
 * answers on the main thread; a show shows nothing real but drives the listener in order on the main thread:
 * displayed, revenue, (click), reward, hidden. The public static switches are for tests
 * and the example only.
 */
public class MaxRewardedAd {
    /** Loads fail with "No Fill" (code 204). */
    public static boolean failLoads;
    /** The user closes the ad before the reward. */
    public static boolean closeBeforeReward;
    /** The user clicks the ad while it shows. */
    public static boolean clickDuringShow;
    /** The reward the ad unit is set up with, and an impression's revenue in USD. */
    public static String rewardLabel = "Reward";
    public static int rewardAmount = 10;
    public static double impressionRevenue = 0.0025;

    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<>();

    private final String mAdUnitId;
    private MaxRewardedAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private MaxAd mLoadedAd;

    private MaxRewardedAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        synchronized (sInstances) {
            MaxRewardedAd ad = sInstances.get(adUnitId);
            if (ad == null) {
                ad = new MaxRewardedAd(adUnitId);
                sInstances.put(adUnitId, ad);
            }
            return ad;
        }
    }

    public void setListener(MaxRewardedAdListener listener) {
        mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mRevenueListener = listener;
    }

    public boolean isReady() {
        return mLoadedAd != null;
    }

    public void loadAd() {
        final boolean fail = failLoads;
        final MaxAd ad = new MaxAd(impressionRevenue);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!fail) mLoadedAd = ad;
            if (mListener == null) return;
            if (fail) {
                mListener.onAdLoadFailed(mAdUnitId, new MaxError(204, "No Fill"));
            } else {
                mListener.onAdLoaded(ad);
            }
        });
    }

    public void showAd() {
        final boolean close = closeBeforeReward, click = clickDuringShow;
        final MaxReward reward = new MaxReward(rewardLabel, rewardAmount);
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAd ad = mLoadedAd;
            mLoadedAd = null;
            if (ad == null) {
                if (mListener != null) mListener.onAdDisplayFailed(new MaxAd(0), new MaxError(-24, "Ad not ready"));
                return;
            }
            if (mListener != null) mListener.onAdDisplayed(ad);
            if (mRevenueListener != null) mRevenueListener.onAdRevenuePaid(ad);
            if (click && mListener != null) mListener.onAdClicked(ad);
            if (!close && mListener != null) mListener.onUserRewarded(ad, reward);
            if (mListener != null) mListener.onAdHidden(ad);
        });
    }

    public void destroy() {
        synchronized (sInstances) {
            sInstances.remove(mAdUnitId);
        }
        mListener = null;
        mRevenueListener = null;
        mLoadedAd = null;
    }
}
