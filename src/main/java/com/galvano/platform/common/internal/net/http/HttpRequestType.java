package com.galvano.platform.common.internal.net.http;

/**
 * Headers JSONRequestRunner adds: NONE only the request's own; COMMON the game's (Game-Code, Client-Secret);
 * API also the session's access token (Authorization: Bearer); AUTHORIZATION also its refresh token (Refresh-Token).
 */
public enum HttpRequestType {
    NONE, COMMON, API, AUTHORIZATION
}
