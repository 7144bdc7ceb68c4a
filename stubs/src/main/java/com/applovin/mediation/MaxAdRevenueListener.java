package com.applovin.mediation;

/** Stand-in for AppLovin MAX's MaxAdRevenueListener (not the real SDK): the revenue of an impression. */
public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
