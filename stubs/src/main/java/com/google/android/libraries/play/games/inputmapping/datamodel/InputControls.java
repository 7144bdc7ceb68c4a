/* Stand-in for the Play Games Services SDK: the Play Games PC Input SDK: Android key codes and mouse actions. */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public class InputControls {
    private final List<Integer> mKeycodes;
    private final List<Integer> mMouseActions;

    private InputControls(List<Integer> keycodes, List<Integer> mouseActions) {
        mKeycodes = keycodes;
        mMouseActions = mouseActions;
    }

    public static InputControls create(List<Integer> keycodes, List<Integer> mouseActions) {
        return new InputControls(keycodes, mouseActions);
    }

    public List<Integer> keycodes() {
        return mKeycodes;
    }

    public List<Integer> mouseActions() {
        return mMouseActions;
    }
}
