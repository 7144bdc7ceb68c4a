/* Stand-in for the Play Games Services SDK: the Play Games PC Input SDK: the mouse settings of an input map. */
package com.google.android.libraries.play.games.inputmapping.datamodel;

public class MouseSettings {
    private final boolean mAllowMouseSensitivityAdjustment;
    private final boolean mInvertMouseMovement;

    private MouseSettings(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
        mAllowMouseSensitivityAdjustment = allowMouseSensitivityAdjustment;
        mInvertMouseMovement = invertMouseMovement;
    }

    public static MouseSettings create(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
        return new MouseSettings(allowMouseSensitivityAdjustment, invertMouseMovement);
    }

    public boolean allowMouseSensitivityAdjustment() {
        return mAllowMouseSensitivityAdjustment;
    }

    public boolean invertMouseMovement() {
        return mInvertMouseMovement;
    }
}
