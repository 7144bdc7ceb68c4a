/* Stand-in for the Play Games Services SDK: the Play Games PC Input SDK: keeps the provider, and so the input map, it is given. */
package com.google.android.libraries.play.games.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

public class InputMappingClient {
    private InputMappingProvider mProvider;

    public void setInputMappingProvider(InputMappingProvider provider) {
        mProvider = provider;
    }

    /** For tests: the input map the PC overlay would show (null when none was given). */
    public InputMap getInputMap() {
        return mProvider == null ? null : mProvider.onProvideInputMap();
    }
}
