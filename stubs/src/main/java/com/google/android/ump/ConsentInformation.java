package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google UMP's ConsentInformation (not the real SDK). The user's consent state as the consent
 * service knows it is the public static switch {@link #status}, which only tests and the example set
 * (REQUIRED: a user the consent rules cover who has not answered yet; OBTAINED; NOT_REQUIRED); the consent
 * forms turn it into OBTAINED. The app sees it (otherwise UNKNOWN) once an update has answered.
 */
public class ConsentInformation {
    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** Switch: the user's consent state at the consent service. */
    public static volatile int status = ConsentStatus.NOT_REQUIRED;

    private volatile boolean mUpdated;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mUpdated = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return mUpdated ? status : ConsentStatus.UNKNOWN;
    }

    public boolean canRequestAds() {
        int consentStatus = getConsentStatus();
        return consentStatus == ConsentStatus.OBTAINED || consentStatus == ConsentStatus.NOT_REQUIRED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        int consentStatus = getConsentStatus();
        if (consentStatus == ConsentStatus.UNKNOWN) return PrivacyOptionsRequirementStatus.UNKNOWN;
        return consentStatus == ConsentStatus.NOT_REQUIRED
                ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
