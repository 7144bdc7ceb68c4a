package com.galvano.platform.account.model;

import org.json.JSONObject;

/**
 * A sign-in service of the user ("guest", "joyple" with the e-mail as its id, …).
 */
public class JoypleService extends JoypleObject {
    public JoypleService(JSONObject json) {
        super(json);
    }

    public String getServiceType() {
        return getInnerJSONObject().optString("service_type");
    }

    public String getServiceId() {
        return getInnerJSONObject().optString("service_id");
    }

    public int isConnected() {
        return getInnerJSONObject().optInt("is_connected");
    }
}
