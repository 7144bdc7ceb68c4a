/*
 * Holds, as string constants only, the relative request paths for the profile, game-character,
 * friends and token-reissue calls. The private constructor keeps the class from being
 * instantiated.
 */
package com.galvano.platform.account;

/**
 * Account and friends paths on the API server (JoypleServer's API URL).
 */
public final class JoypleAccountAPI {
    public static final String PROFILE_URI = "/v1/profile";
    public static final String UPDATE_GAME_CHARACTER_INFO_URI = "/v1/game-characters/update";
    public static final String DELETE_GAME_CHARACTER_INFO_URI = "/v1/game-characters/delete";
    public static final String FRIENDS_URI = "/v1/friends";
    public static final String ADD_FRIENDS_URI = "/v1/friends/add";
    public static final String UPDATE_FRIENDS_STATUS_URI = "/v1/friends/status";
    public static final String SEARCH_FRIENDS_URI = "/v1/friends/search";
    /**
     * Unlike its neighbours, this constant has no _URI suffix, but it is a path all the same.
     */
    public static final String INVITED_USER_COUNT = "/v1/friends/invited-count";
    public static final String REISSUED_URI = "/v1/auth/reissue";

    private JoypleAccountAPI() {
    }
}
