/* Stand-in for the Play Games Services SDK: the result of a sign-in. */
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean mAuthenticated;

    AuthenticationResult(boolean authenticated) {
        mAuthenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return mAuthenticated;
    }
}
