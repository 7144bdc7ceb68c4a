/*
 * Gives typed views over a profile reply's sections, building a new wrapper around the held JSON
 * on each call.
 */
package com.galvano.platform.account.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The profile reply: user_info, services, games and the other sections of the requested scope.
 */
public class JoypleProfile extends JoypleObject {
    public JoypleProfile(JSONObject json) {
        super(json);
    }

    public JoypleUser getUserInfo() {
        final JSONObject user = getInnerJSONObject().optJSONObject("user_info");
        // Null when the reply has no user_info object, which is why Profile.getLoginUserKey checks
        // for null.
        return user == null ? null : new JoypleUser(user);
    }

    public List<JoypleService> getServices() {
        // Null when the reply has no services array, whereas getGames falls back to an empty list.
        return optList("services", JoypleService::new);
    }

    public List<JoypleGame> getGames() {
        final List<JoypleGame> games = optList("games", JoypleGame::new);
        return games == null ? new ArrayList<>() : games;
    }
}
