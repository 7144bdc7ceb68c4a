package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for Google Mobile Ads' RewardedAd (not the real SDK): a load answers on the main thread; a show shows
 * nothing real but drives the callbacks in order on the main thread: shown, paid event, (click), reward, dismissed.
 * The public static switches are for tests and the example only.
 */
public class RewardedAd {
    /** Loads fail with "No fill" (code 3). */
    public static boolean failLoads;
    /** The user closes the ad before the reward. */
    public static boolean closeBeforeReward;
    /** The user clicks the ad while it shows. */
    public static boolean clickDuringShow;
    /** The reward the ad unit is set up with, and an impression's value. */
    public static String rewardType = "Reward";
    public static int rewardAmount = 10;
    public static long impressionValueMicros = 2500;

    private final RewardItem mRewardItem;
    private FullScreenContentCallback mFullScreenContentCallback;
    private OnPaidEventListener mOnPaidEventListener;
    private boolean mShown;

    private RewardedAd(RewardItem rewardItem) {
        mRewardItem = rewardItem;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        final boolean fail = failLoads;
        final RewardItem item = new RewardItem(rewardType, rewardAmount);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            } else {
                callback.onAdLoaded(new RewardedAd(item));
            }
        });
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        final boolean close = closeBeforeReward, click = clickDuringShow;
        final long valueMicros = impressionValueMicros;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mShown) {
                if (mFullScreenContentCallback != null) {
                    mFullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
                }
                return;
            }
            mShown = true;
            if (mFullScreenContentCallback != null) mFullScreenContentCallback.onAdShowedFullScreenContent();
            if (mOnPaidEventListener != null) mOnPaidEventListener.onPaidEvent(new AdValue(AdValue.ESTIMATED, "USD", valueMicros));
            if (click && mFullScreenContentCallback != null) mFullScreenContentCallback.onAdClicked();
            if (!close) listener.onUserEarnedReward(mRewardItem);
            if (mFullScreenContentCallback != null) mFullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }

    public RewardItem getRewardItem() {
        return mRewardItem;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return mFullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mFullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return mOnPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }
}
