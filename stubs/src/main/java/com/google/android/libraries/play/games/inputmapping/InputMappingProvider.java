/* Stand-in for the Play Games Services SDK: the Play Games PC Input SDK: gives the game's input map. */
package com.google.android.libraries.play.games.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap;

public interface InputMappingProvider {
    InputMap onProvideInputMap();
}
