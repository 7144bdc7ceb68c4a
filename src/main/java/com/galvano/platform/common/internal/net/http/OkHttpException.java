package com.galvano.platform.common.internal.net.http;

/**
 * A request that got no JSON reply: the HTTP status code, NETWORK_ERROR or JSON_PARSE_ERROR; or a server error.
 */
public class OkHttpException extends Exception {
    public static final int NETWORK_ERROR = -1;
    public static final int JSON_PARSE_ERROR = -400;

    private final int mErrorCode;

    public OkHttpException(int code, String message) {
        super(message);
        mErrorCode = code;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
