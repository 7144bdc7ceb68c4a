/*
 * Receives the end of one request: its JSON reply, or why none came.
 */
package com.galvano.platform.common.internal.net.http;

import org.json.JSONObject;

public interface ResponseListener {
    void onComplete(JSONObject json);

    void onFail(OkHttpException e);
}
