/*
 * Every route runs under this object's lock, so the user, access-token and refresh-token maps are
 * read and changed one request at a time. A reissue takes its refresh token out of the map, so
 * each refresh token works only once. Issuing tokens drops the user's earlier access tokens, so
 * only the newest one is accepted. Users are numbered upward from 10001, and a user created
 * without a nickname is named "Guest" plus that number. Characters are keyed by character_id
 * within each game code, so an update with an existing id replaces that character.
 */
package com.galvano.gameserver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's account server (not the real one): the account and friends paths of the SDK's
 * JoypleAccountAPI, state in memory. A call needs "Authorization: Bearer <token>" with an access token this
 * server issued, else it is answered -4 (access token expired). The reissue path signs in: a known
 * Refresh-Token gets new tokens for its user, no Refresh-Token a new guest user. Characters are kept per
 * Game-Code header.
 */
public class AccountRoutes {
    private interface UserRoute {
        JSONObject handle(User user, GameServer.Request req) throws Exception;
    }

    private static final class User {
        final String key;
        final String nickname;
        final String email;
        final Set<String> udids = new LinkedHashSet<>();
        final Map<Integer, Map<String, JSONObject>> games = new TreeMap<>();
        final Map<String, Integer> friends = new LinkedHashMap<>(); // friend's userkey -> f_status

        User(String key, String nickname, String email) {
            this.key = key;
            this.nickname = nickname;
            this.email = email;
        }

        JSONObject info() throws JSONException {
            return new JSONObject().put("userkey", key).put("nickname", nickname);
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> accessTokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();
    private int nextUserKey = 10001;

    public AccountRoutes(GameServer server) {
        route(server, "/v1/profile", this::profile);
        route(server, "/v1/game-characters/update", this::updateCharacter);
        route(server, "/v1/game-characters/delete", this::deleteCharacter);
        route(server, "/v1/friends", this::friends);
        route(server, "/v1/friends/add", this::addFriend);
        route(server, "/v1/friends/status", this::updateFriendStatus);
        route(server, "/v1/friends/search", this::search);
        route(server, "/v1/friends/invited-count", (user, req) -> GameServer.ok(new JSONObject().put("invited_count", user.friends.size())));
        server.route("/v1/auth/reissue", req -> {
            synchronized (this) {
                final String refresh = req.headers.get("refresh-token");
                final User user = refresh == null || refresh.isEmpty() ? newUser(null, null) : refreshTokens.remove(refresh);
                return user == null ? GameServer.fail(-5, "invalid refresh token") : GameServer.ok(issueTokens(user));
            }
        });
    }

    /** For tests: a new user (an email gives it a "joyple" service) and its tokens {userkey, access_token, refresh_token}. */
    public synchronized JSONObject signUp(String nickname, String email) throws JSONException {
        return issueTokens(newUser(nickname, email));
    }

    /** For tests: every access token expires, so the next call is answered -4; refresh tokens stay good. */
    public synchronized void expireAccessTokens() {
        accessTokens.clear();
    }

    private void route(GameServer server, String path, UserRoute route) {
        server.route(path, req -> {
            synchronized (this) {
                final String auth = req.headers.get("authorization");
                final User user = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
                return user == null ? GameServer.fail(-4, "access token expired") : route.handle(user, req);
            }
        });
    }

    private User newUser(String nickname, String email) {
        final String key = String.valueOf(nextUserKey++);
        final User user = new User(key, nickname == null ? "Guest" + key : nickname, email);
        users.put(key, user);
        return user;
    }

    private JSONObject issueTokens(User user) throws JSONException {
        accessTokens.values().removeIf(u -> u == user);
        final String access = UUID.randomUUID().toString();
        final String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        return new JSONObject().put("userkey", user.key).put("access_token", access).put("refresh_token", refresh);
    }

    private static int gameCode(GameServer.Request req) {
        return Integer.parseInt(req.headers.getOrDefault("game-code", "0"));
    }

    // Only the sections of the scope that this server keeps.
    private JSONObject profile(User user, GameServer.Request req) throws JSONException {
        final List<String> scope = Arrays.asList(req.params.getOrDefault("scope", "").split(","));
        if (req.params.get("udid") != null) {
            user.udids.add(req.params.get("udid"));
        }
        final JSONObject result = new JSONObject();
        if (scope.contains("user_info")) {
            result.put("user_info", user.info());
        }
        if (scope.contains("services")) {
            result.put("services", new JSONArray().put(new JSONObject().put("service_type", user.email == null ? "guest" : "joyple")
                    .put("service_id", user.email == null ? user.key : user.email).put("is_connected", 1)));
        }
        if (scope.contains("devices")) {
            final JSONArray devices = new JSONArray();
            for (String udid : user.udids) {
                devices.put(new JSONObject().put("udid", udid));
            }
            result.put("devices", devices);
        }
        if (scope.contains("games")) {
            final JSONArray games = new JSONArray();
            for (Map.Entry<Integer, Map<String, JSONObject>> game : user.games.entrySet()) {
                games.put(new JSONObject().put("game_code", game.getKey()).put("characters", new JSONArray(game.getValue().values())));
            }
            result.put("games", games);
        }
        return GameServer.ok(result);
    }

    private JSONObject updateCharacter(User user, GameServer.Request req) throws JSONException {
        final JSONObject character = new JSONObject();
        for (String name : new String[] {"character_id", "server_id", "name", "job", "extra_info"}) {
            character.put(name, req.params.getOrDefault(name, ""));
        }
        character.put("level", Integer.parseInt(req.params.getOrDefault("level", "0")));
        user.games.computeIfAbsent(gameCode(req), code -> new LinkedHashMap<>()).put(character.getString("character_id"), character);
        return GameServer.ok(character);
    }

    private JSONObject deleteCharacter(User user, GameServer.Request req) throws JSONException {
        final Map<String, JSONObject> characters = user.games.get(gameCode(req));
        if (characters == null || characters.remove(req.params.get("character_id")) == null) {
            return GameServer.fail(-301, "character not found");
        }
        return GameServer.ok(new JSONObject());
    }

    private JSONObject friends(User user, GameServer.Request req) throws JSONException {
        final JSONArray friends = new JSONArray();
        for (Map.Entry<String, Integer> friend : user.friends.entrySet()) {
            friends.put(users.get(friend.getKey()).info().put("f_status", friend.getValue()));
        }
        return GameServer.ok(new JSONObject().put("friends", friends));
    }

    private JSONObject addFriend(User user, GameServer.Request req) throws JSONException {
        final User friend = users.get(req.params.get("f_userkey"));
        if (friend == null) {
            return GameServer.fail(-201, "user not found");
        }
        if (friend == user) {
            return GameServer.fail(-202, "cannot add yourself");
        }
        if (user.friends.containsKey(friend.key)) {
            return GameServer.fail(-204, "already a friend");
        }
        user.friends.put(friend.key, 0);
        return GameServer.ok(friend.info().put("f_status", 0));
    }

    private JSONObject updateFriendStatus(User user, GameServer.Request req) throws JSONException {
        final String key = req.params.get("f_userkey");
        if (!user.friends.containsKey(key)) {
            return GameServer.fail(-203, "not a friend");
        }
        user.friends.put(key, Integer.parseInt(req.params.get("f_status")));
        return GameServer.ok(users.get(key).info().put("f_status", user.friends.get(key)));
    }

    // Other users whose nickname holds the term, case ignored.
    private JSONObject search(User user, GameServer.Request req) throws JSONException {
        final String term = req.params.getOrDefault("nickname", "").toLowerCase();
        final JSONArray found = new JSONArray();
        for (User other : users.values()) {
            if (other != user && other.nickname.toLowerCase().contains(term)) {
                found.put(other.info());
            }
        }
        return GameServer.ok(new JSONObject().put("users", found));
    }
}
