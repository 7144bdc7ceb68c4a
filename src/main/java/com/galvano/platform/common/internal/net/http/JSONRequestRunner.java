/*
 * Builds an OkHttp request from one HttpReqeust and runs it either asynchronously through call,
 * which posts the outcome to the main thread, or synchronously through get, which returns the
 * reply or a failure object. Both share buildRequest, which adds headers at send time. They also
 * share read, which turns any reply that is not 2xx, or not a JSON object, into an
 * OkHttpException.
 */
package com.galvano.platform.common.internal.net.http;

import android.os.Handler;
import android.os.Looper;

import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.common.JoypleGameInfoManager;
import com.galvano.platform.common.log.JoypleLogger;
import com.galvano.platform.common.server.JoypleServer;
import com.galvano.platform.common.utils.JoypleUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one HttpReqeust with OkHttp and reads the reply as JSON. A path is resolved against JoypleServer's API
 * URL, a full URL is used as is; headers follow the request type (see HttpRequestType), read at send time.
 */
public class JSONRequestRunner {
    private static final String TAG = JoypleUtil.GetClassTagName(JSONRequestRunner.class);
    /**
     * One client serves every runner, so all requests share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final HttpReqeust mRequest;

    public JSONRequestRunner(HttpReqeust request) {
        mRequest = request;
    }

    /**
     * Asynchronous; the listener hears on the main thread.
     */
    public void call(final ResponseListener listener) {
        // Every outcome is posted here, including a request that cannot be built, so the listener
        // is never called from inside call itself.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Request request;
        try {
            request = buildRequest();
        } catch (Exception e) {
            // A failure in buildRequest is reported as NETWORK_ERROR. Examples are the
            // UnsupportedEncodingException that getUrl may throw, or a URL OkHttp rejects.
            mainHandler.post(() -> listener.onFail(new OkHttpException(OkHttpException.NETWORK_ERROR, e.getMessage())));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onFail(new OkHttpException(OkHttpException.NETWORK_ERROR, e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read on OkHttp's thread; only the parsed object or the error
                    // crosses to the main thread.
                    final JSONObject json = read(response);
                    mainHandler.post(() -> listener.onComplete(json));
                } catch (OkHttpException e) {
                    mainHandler.post(() -> listener.onFail(e));
                }
            }
        });
    }

    /**
     * Synchronous (not on the main thread). A request that gets no JSON reply answers in the server's failure
     * form: {"status":0,"error":{"errorCode":…,"errorType":…}}.
     */
    public JSONObject get() {
        try {
            return read(CLIENT.newCall(buildRequest()).execute());
        } catch (Exception e) {
            // Example: an HTTP 503 reply makes read throw with code 503 and the reply's status
            // message, which becomes {"status":0,"error":{"errorCode":503,"errorType":…}}; any
            // other exception gets NETWORK_ERROR.
            final int code = e instanceof OkHttpException ? ((OkHttpException) e).getErrorCode() : OkHttpException.NETWORK_ERROR;
            try {
                return new JSONObject().put("status", 0)
                        .put("error", new JSONObject().put("errorCode", code).put("errorType", e.getMessage()));
            } catch (JSONException ignored) {
                return null;
            }
        }
    }

    private Request buildRequest() throws Exception {
        String url = mRequest.getUrl();
        // HttpUrl.parse accepts only absolute http or https URLs, so a path such as /v1/x gets the
        // API server URL put before it.
        if (HttpUrl.parse(url) == null) {
            url = JoypleServer.getInstance().getApiServerUrl() + url;
        }
        final Request.Builder builder = new Request.Builder().url(url);
        // The request's own headers go first; the SDK headers below use header(), which replaces
        // an earlier value of the same name, so the SDK values win.
        if (mRequest.getHeader() != null) {
            for (Map.Entry<String, String> entry : mRequest.getHeader().entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        final HttpRequestType type = mRequest.getRequestType();
        // A null request type is treated like NONE.
        if (type != null && type != HttpRequestType.NONE) {
            final JoypleGameInfoManager gameInfo = JoypleGameInfoManager.GetInstance();
            builder.header("Game-Code", String.valueOf(gameInfo.getGameCode()));
            addHeader(builder, "Client-Secret", gameInfo.getClientSecret());
        }
        if (type == HttpRequestType.API || type == HttpRequestType.AUTHORIZATION) {
            final String accessToken = JoypleSession.getAccessToken();
            addHeader(builder, "Authorization", accessToken == null ? null : "Bearer " + accessToken);
        }
        if (type == HttpRequestType.AUTHORIZATION) {
            addHeader(builder, "Refresh-Token", JoypleSession.getRefreshToken());
        }
        JoypleLogger.d(TAG + "request %s %s %s", mRequest.getMethod(), url, mRequest.getRequestBodyStr());
        // OkHttp refuses a body for GET and requires one for POST, so getRequestBody must match
        // getMethod or building throws.
        return builder.method(mRequest.getMethod().name(), mRequest.getRequestBody()).build();
    }

    private static void addHeader(Request.Builder builder, String name, String value) {
        // A null value adds nothing, so a session without a token sends the request without that
        // header.
        if (value != null) {
            builder.header(name, value);
        }
    }

    private static JSONObject read(Response response) throws OkHttpException {
        try (response) {
            final String body = response.body() != null ? response.body().string() : "";
            JoypleLogger.d(TAG + "response %s %d %s", response.request().url(), response.code(), body);
            // A non-2xx status fails with the HTTP code even when its body holds server JSON.
            if (!response.isSuccessful()) {
                throw new OkHttpException(response.code(), response.message());
            }
            // An empty body or a JSON array throws JSONException here and becomes
            // JSON_PARSE_ERROR.
            return new JSONObject(body);
        } catch (IOException e) {
            throw new OkHttpException(OkHttpException.NETWORK_ERROR, e.getMessage());
        } catch (JSONException e) {
            throw new OkHttpException(OkHttpException.JSON_PARSE_ERROR, "Json parsing error");
        }
    }
}
