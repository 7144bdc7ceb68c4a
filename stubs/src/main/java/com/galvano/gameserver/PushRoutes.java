package com.galvano.gameserver;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push server (not the real server): the paths JoypleMessageService calls, state kept in
 * memory per member key ("userkey").
 * Push status: 0 on (the default), 2 off. Ad push: "on"/"off", the change dated in epoch seconds.
 */
public final class PushRoutes {
    /** member key → {"push_type", "push_token"} of its last registration. */
    public final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    public final Map<String, Integer> pushStatus = new ConcurrentHashMap<>();
    /** member key → the messages sent to it ({"title", "message"}). */
    public final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<>();
    public final Map<String, String> adPushStatus = new ConcurrentHashMap<>();

    public PushRoutes(GameServer server) {
        server.route("/v1/push/token", req -> {
            String type = req.params.get("push_type"), token = req.params.get("push_token");
            if (isEmpty(req.params.get("userkey")) || isEmpty(type) || isEmpty(token)) {
                return GameServer.fail(-100, "INVALID_PARAMETER");
            }
            JSONObject registered = new JSONObject().put("push_type", Integer.parseInt(type)).put("push_token", token);
            tokens.put(req.params.get("userkey"), registered);
            return GameServer.ok(new JSONObject(registered.toString()).put("userkey", req.params.get("userkey")));
        });
        server.route("/v1/push/status", req -> {
            String userKey = req.params.get("userkey");
            if (isEmpty(userKey)) {
                return GameServer.fail(-100, "INVALID_PARAMETER");
            }
            return GameServer.ok(new JSONObject().put("userkey", userKey).put("push_status", pushStatus.getOrDefault(userKey, 0)));
        });
        server.route("/v1/push/status/update", req -> {
            String userKey = req.params.get("userkey"), status = req.params.get("push_status");
            if (isEmpty(userKey) || !("0".equals(status) || "2".equals(status))) {
                return GameServer.fail(-100, "INVALID_PARAMETER");
            }
            pushStatus.put(userKey, Integer.parseInt(status));
            return GameServer.ok(new JSONObject().put("userkey", userKey).put("push_status", Integer.parseInt(status)));
        });
        server.route("/v1/push/send", req -> {
            String userKey = req.params.get("userkey");
            if (isEmpty(userKey) || isEmpty(req.params.get("title")) || isEmpty(req.params.get("message"))) {
                return GameServer.fail(-100, "INVALID_PARAMETER");
            }
            if (!tokens.containsKey(userKey)) {
                return GameServer.fail(-101, "PUSH_TOKEN_NOT_FOUND");
            }
            JSONObject message = new JSONObject().put("title", req.params.get("title")).put("message", req.params.get("message"));
            messages.computeIfAbsent(userKey, k -> new CopyOnWriteArrayList<>()).add(message);
            return GameServer.ok(new JSONObject(message.toString()).put("userkey", userKey));
        });
        server.route("/v1/push/ad/status", req -> {
            String userKey = req.params.get("userkey"), status = req.params.get("ad_push_status");
            if (isEmpty(userKey) || !("on".equals(status) || "off".equals(status))) {
                return GameServer.fail(-100, "INVALID_PARAMETER");
            }
            adPushStatus.put(userKey, status);
            return GameServer.ok(new JSONObject().put("changed_ad_type", "ad_push").put("changed_ad_status", status)
                    .put("changed_date", System.currentTimeMillis() / 1000));
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
