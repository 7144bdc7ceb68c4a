package com.applovin.mediation;

/** Stand-in for AppLovin MAX's MaxReward (not the real SDK): the reward label and amount of an ad unit. */
public class MaxReward {
    private final String mLabel;
    private final int mAmount;

    public MaxReward(String label, int amount) {
        mLabel = label;
        mAmount = amount;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getAmount() {
        return mAmount;
    }
}
