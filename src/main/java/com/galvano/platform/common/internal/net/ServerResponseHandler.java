/*
 * Turns one server reply or network failure into a single JoypleResult, logs it under the caller's
 * tag and hands it to the callback. onComplete sorts replies by their status field and error
 * object, onFail passes on the exception's code and message, and both end in answer.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.OkHttpException;
import com.galvano.platform.common.internal.net.http.ResponseListener;
import com.galvano.platform.common.log.JoypleLogger;

import org.json.JSONObject;

/**
 * Turns a server reply into a JoypleResult: {"status":1,"result":{…}} gives the result object;
 * {"status":0,"error":{"errorCode":…,"errorType":…}} or an OkHttpException gives their code and message.
 * The callback may be null.
 */
public class ServerResponseHandler implements ResponseListener {
    private final String mTag;
    private final IJoypleResultCallback<JSONObject> mCallback;

    public ServerResponseHandler(String tag, IJoypleResultCallback<JSONObject> callback) {
        mTag = tag;
        mCallback = callback;
    }

    @Override
    public void onComplete(JSONObject json) {
        // A missing or non-numeric status reads as 0, so such a reply is a failure; status 1 with
        // no result object still succeeds, with null content.
        if (json.optInt("status") == 1) {
            answer(JoypleResult.GetSuccessResult(json.optJSONObject("result")));
            return;
        }
        final JSONObject error = json.optJSONObject("error");
        if (error == null) {
            answer(JoypleResult.GetFailResult(OkHttpException.JSON_PARSE_ERROR, "Json parsing error"));
            return;
        }
        // An error object without errorCode gives code 0, and one without errorType gives an empty
        // message.
        answer(JoypleResult.GetFailResult(error.optInt("errorCode"), error.optString("errorType")));
    }

    @Override
    public void onFail(OkHttpException e) {
        answer(JoypleResult.GetFailResult(e.getErrorCode(), e.getMessage()));
    }

    private void answer(JoypleResult<JSONObject> result) {
        JoypleLogger.d(mTag + " success : %s, code : %s, message : %s", result.isSuccess(), result.getErrorCode(), result.getErrorMessage());
        if (mCallback != null) {
            mCallback.onResult(result);
        }
    }
}
