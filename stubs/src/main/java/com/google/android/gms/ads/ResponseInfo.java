package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ResponseInfo (not the real SDK): which mediation adapter served the ad. */
public class ResponseInfo {
    private final String mMediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        mMediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mMediationAdapterClassName;
    }
}
