package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinSdkSettings (not the real SDK): mute and creative-debugger flags. */
public class AppLovinSdkSettings {
    private boolean mMuted;
    private boolean mCreativeDebuggerEnabled = true;

    public boolean isMuted() {
        return mMuted;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        mCreativeDebuggerEnabled = enabled;
    }
}
