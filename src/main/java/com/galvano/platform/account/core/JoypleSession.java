package com.galvano.platform.account.core;

/**
 * The tokens JSONRequestRunner sends (API: access token, AUTHORIZATION: both). None until the server issues
 * them: the first API call is answered -4 and JoypleHttpCall reissues through REISSUED_URI.
 */
public class JoypleSession {
    private static volatile String sAccessToken;
    private static volatile String sRefreshToken;

    public static void restoreSessionByTokenInfo(String accessToken, String refreshToken) {
        sAccessToken = accessToken;
        sRefreshToken = refreshToken;
    }

    public static String getAccessToken() {
        return sAccessToken;
    }

    public static String getRefreshToken() {
        return sRefreshToken;
    }
}
