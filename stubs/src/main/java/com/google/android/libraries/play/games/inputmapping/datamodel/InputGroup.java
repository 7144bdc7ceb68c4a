/* Stand-in for the Play Games Services SDK: the Play Games PC Input SDK: a labelled group of actions. */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public class InputGroup {
    private final String mGroupLabel;
    private final List<InputAction> mInputActions;

    private InputGroup(String groupLabel, List<InputAction> inputActions) {
        mGroupLabel = groupLabel;
        mInputActions = inputActions;
    }

    public static InputGroup create(String groupLabel, List<InputAction> inputActions) {
        return new InputGroup(groupLabel, inputActions);
    }

    public String groupLabel() {
        return mGroupLabel;
    }

    public List<InputAction> inputActions() {
        return mInputActions;
    }
}
