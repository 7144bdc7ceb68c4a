/*
 * Reads the user_info section; getUserKey gives null, not an empty string, when userkey is absent.
 */
package com.galvano.platform.account.model;

import org.json.JSONObject;

public class JoypleUser extends JoypleObject {
    public JoypleUser(JSONObject json) {
        super(json);
    }

    public String getUserKey() {
        return getInnerJSONObject().optString("userkey", null);
    }
}
