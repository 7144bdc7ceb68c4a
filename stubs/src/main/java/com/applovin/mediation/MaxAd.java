package com.applovin.mediation;

/** Stand-in for AppLovin MAX's MaxAd (not the real SDK): the network and revenue of a served ad. */
public class MaxAd {
    private final double mRevenue;

    public MaxAd(double revenue) {
        mRevenue = revenue;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    /** Revenue of the impression in USD. */
    public double getRevenue() {
        return mRevenue;
    }

    public String getRevenuePrecision() {
        return "estimated";
    }
}
