/*
 * Reads one character object from a game entry of a profile. Each getter reads its JSON field
 * again on every call, and nothing is cached.
 */
package com.galvano.platform.account.model;

import org.json.JSONObject;

/**
 * A game character as the server keeps it in the profile.
 */
public class JoypleGameCharacterInfo extends JoypleObject {
    public JoypleGameCharacterInfo(JSONObject json) {
        super(json);
    }

    public String getCharacterId() {
        // optString gives an empty string, never null, when the field is absent; the other string
        // getters behave the same way.
        return getInnerJSONObject().optString("character_id");
    }

    public String getServerId() {
        return getInnerJSONObject().optString("server_id");
    }

    public String getName() {
        return getInnerJSONObject().optString("name");
    }

    public String getJob() {
        return getInnerJSONObject().optString("job");
    }

    public int getLevel() {
        // The level is 0 when it is missing or not a number.
        return getInnerJSONObject().optInt("level");
    }

    public String getExtraInfo() {
        return getInnerJSONObject().optString("extra_info");
    }
}
