package com.galvano.platform.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the Unity plugins: the activity Unity runs in.
 */
public class UnityCommon {
    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }
}
