/*
 * Sends HTTP requests through JSONRequestRunner and adds a refresh-and-retry step for listeners of
 * the two server handler types. call hands such requests to checkTokenExpires, which sends the
 * request itself and inspects the returned JSON. On error code -4, refreshTokenAndRetryAPI posts
 * to the reissue URI, stores the new tokens in JoypleSession and sends the original request once
 * more. Other listeners get a plain runner call, and get returns the runner's JSON with no token
 * handling.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.account.JoypleAccountAPI;
import com.galvano.platform.account.core.JoypleSession;
import com.galvano.platform.account.model.JoypleToken;
import com.galvano.platform.common.internal.net.http.HttpMethod;
import com.galvano.platform.common.internal.net.http.HttpReqeust;
import com.galvano.platform.common.internal.net.http.HttpRequestType;
import com.galvano.platform.common.internal.net.http.JSONRequestRunner;
import com.galvano.platform.common.internal.net.http.OkHttpException;
import com.galvano.platform.common.internal.net.http.ResponseListener;
import com.galvano.platform.common.utils.JoypleUtil;

import org.json.JSONObject;

public class JoypleHttpCall {

    private static final String TAG = JoypleUtil.GetClassTagName(JoypleHttpCall.class);

    public static void call(final HttpReqeust reqeust, final ResponseListener listener) {
        // A true return means checkTokenExpires has already sent the request; returning here keeps
        // it from being sent twice.
        if (checkTokenExpires(reqeust, listener)) {
            return;
        }

        final JSONRequestRunner runner = new JSONRequestRunner(reqeust);
        runner.call(listener);
    }

    /**
     * Returns whatever the runner's get yields, with no error inspection or token retry.
     */
    public static JSONObject get(final HttpReqeust reqeust) {
        final JSONRequestRunner runner = new JSONRequestRunner(reqeust);
        return runner.get();
    }

    /**
     * Returns false without sending anything for other listener types. For the two handler types
     * it sends the request and returns true, and the outcome arrives later through the listener.
     */
    private static boolean checkTokenExpires(final HttpReqeust reqeust, final ResponseListener listener) {
        if (!(listener instanceof ServerResponseHandlerWithJoypleObject)
                && !(listener instanceof ServerResponseHandler)) {
            return false;
        }

        final JSONRequestRunner checkToken = new JSONRequestRunner(reqeust);
        checkToken.call(new ResponseListener() {
            @Override
            public void onComplete(JSONObject json) {

                // Status 0 marks failure. A missing error object yields JSON_PARSE_ERROR "Json parsing error".
                if (json.optInt("status") == 0) {
                    JSONObject errorObj = json.optJSONObject("error");

                    int errorCode = OkHttpException.JSON_PARSE_ERROR;
                    String errorType = "Json parsing error";

                    if (errorObj != null) {
                        errorCode = errorObj.optInt("errorCode");
                        errorType = errorObj.optString("errorType");
                    }

                    // Only error code -4 starts a refresh; every other code, including the
                    // parse-error default, goes straight to onFail.
                    if (errorCode == -4) {
                        refreshTokenAndRetryAPI(reqeust, listener);
                        return;
                    }
                    listener.onFail(new OkHttpException(errorCode, errorType));
                    return;
                }

                // Token success and call API Response
                listener.onComplete(json);
            }

            @Override
            public void onFail(OkHttpException e) {
                // Send Fail -> Call API Response
                listener.onFail(e);
            }
        });
        return true;
    }

    /**
     * The retried request goes straight to a runner rather than back through checkTokenExpires, so
     * a second -4 is not refreshed again and each call refreshes at most once.
     */
    private static void refreshTokenAndRetryAPI(final HttpReqeust reqeust, final ResponseListener listener) {

        final JoypleHttpRequest request = new JoypleHttpRequest.Builder(JoypleAccountAPI.REISSUED_URI)
                .method(HttpMethod.POST)
                .reqeustType(HttpRequestType.AUTHORIZATION)
                .build();

        final JSONRequestRunner refreshToken = new JSONRequestRunner(request);
        refreshToken.call(new ServerResponseHandlerWithJoypleObject<>(TAG + "refreshTokenAndRetryAPI", (defaultResult) -> {
            if (!defaultResult.isSuccess()) {
                // A failed refresh is reported to the original listener with the refresh call's
                // own code and message, and the original request is not retried.
                listener.onFail(new OkHttpException(defaultResult.getErrorCode(), defaultResult.getErrorMessage()));
                return;
            }

            JoypleToken joypleToken = defaultResult.getContent();
            // The session is updated before the retry starts, so the retry is sent only after the
            // new tokens are stored.
            JoypleSession.restoreSessionByTokenInfo(joypleToken.getAccessToken(), joypleToken.getRefreshToken());

            final JSONRequestRunner retryAPI = new JSONRequestRunner(reqeust);
            retryAPI.call(listener);
        }, JoypleToken.class));
    }
}
