/* Stand-in for the Play Games Services SDK: the Play Games PC Input SDK: an action and the controls that trigger it. */
package com.google.android.libraries.play.games.inputmapping.datamodel;

public class InputAction {
    private final String mActionLabel;
    private final int mUniqueId;
    private final InputControls mInputControls;

    private InputAction(String actionLabel, int uniqueId, InputControls inputControls) {
        mActionLabel = actionLabel;
        mUniqueId = uniqueId;
        mInputControls = inputControls;
    }

    public static InputAction create(String actionLabel, int uniqueId, InputControls inputControls) {
        return new InputAction(actionLabel, uniqueId, inputControls);
    }

    public String actionLabel() {
        return mActionLabel;
    }

    public int uniqueId() {
        return mUniqueId;
    }

    public InputControls inputControls() {
        return mInputControls;
    }
}
