package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' LoadAdError (not the real SDK): why a load failed. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
