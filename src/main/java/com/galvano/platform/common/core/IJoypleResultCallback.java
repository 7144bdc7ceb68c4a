/*
 * Receives a JoypleResult carrying either typed content or an error code and message.
 */
package com.galvano.platform.common.core;

public interface IJoypleResultCallback<T> {
    void onResult(JoypleResult<T> result);
}
