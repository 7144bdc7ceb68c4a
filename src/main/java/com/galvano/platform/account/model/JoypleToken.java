/*
 * Reads the two tokens from a reissue reply; each getter gives an empty string, not null, when its
 * field is missing.
 */
package com.galvano.platform.account.model;

import org.json.JSONObject;

/**
 * The reissue reply: {"access_token","refresh_token"}.
 */
public class JoypleToken extends JoypleObject {
    public JoypleToken(JSONObject json) {
        super(json);
    }

    public String getAccessToken() {
        return getInnerJSONObject().optString("access_token");
    }

    public String getRefreshToken() {
        return getInnerJSONObject().optString("refresh_token");
    }
}
