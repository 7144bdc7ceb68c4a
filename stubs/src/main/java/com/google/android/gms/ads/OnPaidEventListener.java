package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' OnPaidEventListener (not the real SDK): the revenue of an impression. */
public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
