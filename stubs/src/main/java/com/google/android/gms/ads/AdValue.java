package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdValue (not the real SDK): precision type, currency and value in micros. */
public class AdValue {
    /** Precision type of an estimated value. */
    public static final int ESTIMATED = 1;

    private final int mPrecisionType;
    private final String mCurrencyCode;
    private final long mValueMicros;

    public AdValue(int precisionType, String currencyCode, long valueMicros) {
        mPrecisionType = precisionType;
        mCurrencyCode = currencyCode;
        mValueMicros = valueMicros;
    }

    public int getPrecisionType() {
        return mPrecisionType;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public long getValueMicros() {
        return mValueMicros;
    }
}
