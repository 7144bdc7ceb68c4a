package com.google.android.ump;

/** Stand-in for Google UMP's FormError (not the real SDK): an error code and message. */
public class FormError {
    /** Code of a form asked for when it does not apply. */
    public static final int INVALID_OPERATION = 3;

    private final int mErrorCode;
    private final String mMessage;

    public FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
