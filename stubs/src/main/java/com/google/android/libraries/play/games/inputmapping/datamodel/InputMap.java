/* Stand-in for the Play Games Services SDK: the Play Games PC Input SDK: the game's input map. */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public class InputMap {
    private final List<InputGroup> mInputGroups;
    private final MouseSettings mMouseSettings;

    private InputMap(List<InputGroup> inputGroups, MouseSettings mouseSettings) {
        mInputGroups = inputGroups;
        mMouseSettings = mouseSettings;
    }

    public static InputMap create(List<InputGroup> inputGroups, MouseSettings mouseSettings) {
        return new InputMap(inputGroups, mouseSettings);
    }

    public List<InputGroup> inputGroups() {
        return mInputGroups;
    }

    public MouseSettings mouseSettings() {
        return mMouseSettings;
    }
}
