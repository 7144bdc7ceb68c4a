/*
 * Wraps a ServerResponseHandler whose callback re-types its result: failures are passed on as they
 * are, and a success's result object is fed to the given class's public constructor that takes one
 * JSONObject.
 */
package com.galvano.platform.common.internal.net;

import com.galvano.platform.common.core.IJoypleResultCallback;
import com.galvano.platform.common.core.JoypleResult;
import com.galvano.platform.common.internal.net.http.OkHttpException;
import com.galvano.platform.common.internal.net.http.ResponseListener;

import org.json.JSONObject;

/**
 * As ServerResponseHandler, but the success content is a T built by T's (JSONObject) constructor from the
 * reply's result object (null when the reply has none).
 */
public class ServerResponseHandlerWithJoypleObject<T> implements ResponseListener {
    private final ServerResponseHandler mHandler;

    public ServerResponseHandlerWithJoypleObject(String tag, IJoypleResultCallback<T> callback, Class<T> type) {
        mHandler = new ServerResponseHandler(tag, result -> {
            // A null callback drops the result, though the inner handler has already logged it.
            if (callback == null) {
                return;
            }
            if (!result.isSuccess()) {
                callback.onResult(JoypleResult.GetFailResult(result));
                return;
            }
            JoypleResult<T> converted;
            try {
                final JSONObject content = result.getContent();
                // Example: with type Foo and content {"id":3}, the result holds new Foo(content);
                // a class with no such public constructor, or one whose constructor throws, ends
                // as JSON_PARSE_ERROR below.
                converted = JoypleResult.GetSuccessResult(content == null ? null : type.getConstructor(JSONObject.class).newInstance(content));
            } catch (ReflectiveOperationException e) {
                converted = JoypleResult.GetFailResult(OkHttpException.JSON_PARSE_ERROR, "Json parsing error");
            }
            callback.onResult(converted);
        });
    }

    @Override
    public void onComplete(JSONObject json) {
        mHandler.onComplete(json);
    }

    @Override
    public void onFail(OkHttpException e) {
        mHandler.onFail(e);
    }
}
