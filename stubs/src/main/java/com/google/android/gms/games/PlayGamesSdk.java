/* Stand-in for the Play Games Services SDK: the SDK's start; the sign-in client fails until it is called. */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    static boolean sInitialized;

    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        sInitialized = true;
    }
}
