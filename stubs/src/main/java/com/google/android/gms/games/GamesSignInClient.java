/* Stand-in for the Play Games Services SDK: signed out until a sign-in is asked;
 * the server auth code is made from the client id it is asked for. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    /** Set by a test: the player refuses the sign-in. */
    public static boolean playerRefuses = false;
    static boolean sSignedIn = false;
    private static int sIssuedCodes = 0;

    static <T> Task<T> signInRequired() {
        return Tasks.forException(new IllegalStateException(PlayGamesSdk.sInitialized ? "Sign-in required" : "PlayGamesSdk not initialized"));
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGamesSdk.sInitialized ? Tasks.forResult(new AuthenticationResult(sSignedIn)) : signInRequired();
    }

    public Task<AuthenticationResult> signIn() {
        if (!PlayGamesSdk.sInitialized) {
            return signInRequired();
        }
        if (!playerRefuses) {
            sSignedIn = true;
        }
        return Tasks.forResult(new AuthenticationResult(sSignedIn));
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (!sSignedIn) {
            return signInRequired();
        }
        return Tasks.forResult("4/" + Integer.toHexString(serverClientId.hashCode()) + "-" + (++sIssuedCodes));
    }
}
