package com.google.android.ump;

/** Stand-in for Google UMP's ConsentForm (not the real SDK): only its dismissal listener is used. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** formError is null when the form closed normally. */
        void onConsentFormDismissed(FormError formError);
    }
}
