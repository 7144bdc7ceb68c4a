/* Stand-in for the Play Games Services SDK: the Play Games PC Input SDK, its entry point. */
package com.google.android.libraries.play.games.inputmapping;

import android.content.Context;

public final class Input {
    private static final InputMappingClient CLIENT = new InputMappingClient();

    private Input() {
    }

    public static InputMappingClient getInputMappingClient(Context context) {
        return CLIENT;
    }
}
