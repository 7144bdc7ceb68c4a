package com.galvano.platform.account.model;

import org.json.JSONObject;

/**
 * The user search reply: {"users":[{"userkey","nickname"}]}.
 */
public class JoypleUsers extends JoypleObject {
    public JoypleUsers(JSONObject json) {
        super(json);
    }
}
