/*
 * Reads one game entry of a profile reply: its game code, and its characters, each wrapped as a
 * JoypleGameCharacterInfo.
 */
package com.galvano.platform.account.model;

import java.util.List;

import org.json.JSONObject;

public class JoypleGame extends JoypleObject {
    public JoypleGame(JSONObject json) {
        super(json);
    }

    public int getGameCode() {
        return getInnerJSONObject().optInt("game_code");
    }

    public List<JoypleGameCharacterInfo> getGameCharacterInfos() {
        // Null, not an empty list, when the entry has no characters array.
        return optList("characters", JoypleGameCharacterInfo::new);
    }
}
