/*
 * Base of a request: subclasses give the URL, method and body, and call init to set extra headers
 * and which SDK headers the runner adds.
 */
package com.galvano.platform.common.internal.net.http;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * What JSONRequestRunner sends. getUrl is a path on the API server or a full URL.
 */
public abstract class HttpReqeust {
    private Map<String, String> mHeader;
    private HttpRequestType mRequestType;

    /**
     * Until init runs both fields stay null, which the runner takes as no extra headers and
     * HttpRequestType.NONE.
     */
    protected void init(Map<String, String> header, HttpRequestType requestType) {
        mHeader = header;
        mRequestType = requestType;
    }

    public abstract String getUrl() throws UnsupportedEncodingException;

    public abstract HttpMethod getMethod();

    public abstract RequestBody getRequestBody();

    public abstract String getRequestBodyStr();

    public Map<String, String> getHeader() {
        return mHeader;
    }

    public HttpRequestType getRequestType() {
        return mRequestType;
    }
}
