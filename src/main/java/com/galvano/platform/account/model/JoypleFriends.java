/*
 * Wraps the friends reply JSON unchanged and adds no accessors beyond JoypleObject's.
 */
package com.galvano.platform.account.model;

import org.json.JSONObject;

/**
 * The friends reply: {"friends":[{"userkey","nickname","f_status"}]}.
 */
public class JoypleFriends extends JoypleObject {
    public JoypleFriends(JSONObject json) {
        super(json);
    }
}
