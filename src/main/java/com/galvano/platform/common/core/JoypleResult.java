/*
 * Builds immutable outcome values through static factories, and the on* helpers build one and hand
 * it straight to a Kotlin Function1 callback. A failure built from another result copies only its
 * code and message, which lets an error pass between result types. once wraps a callback so that
 * repeated or racing calls reach it just one time.
 */
package com.galvano.platform.common.core;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The outcome of an SDK call: success with an optional content, or failure with an error code and message.
 */
public class JoypleResult<T> {
    private final boolean mIsSuccess;
    private final T mContent;
    private final int mErrorCode;
    private final String mErrorMessage;

    private JoypleResult(boolean isSuccess, T content, int errorCode, String errorMessage) {
        mIsSuccess = isSuccess;
        mContent = content;
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public T getContent() {
        return mContent;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public static <T> JoypleResult<T> GetSuccessResult() {
        // A success has error code 0 and a null message, but GetFailResult also accepts 0, so only
        // isSuccess tells the two apart.
        return new JoypleResult<>(true, null, 0, null);
    }

    public static <T> JoypleResult<T> GetSuccessResult(T content) {
        return new JoypleResult<>(true, content, 0, null);
    }

    public static <T> JoypleResult<T> GetFailResult(int errorCode, String errorMessage) {
        return new JoypleResult<>(false, null, errorCode, errorMessage);
    }

    /** A failure carrying the code and message of another result, whatever its type. */
    public static <T> JoypleResult<T> GetFailResult(JoypleResult<?> result) {
        // The source's content is dropped, so its type parameter need not match T.
        return new JoypleResult<>(false, null, result.getErrorCode(), result.getErrorMessage());
    }

    public static <T> void onSuccess(Function1<? super JoypleResult<T>, Unit> callback) {
        callback.invoke(GetSuccessResult());
    }

    public static <T> void onSuccess(Function1<? super JoypleResult<T>, Unit> callback, T content) {
        callback.invoke(GetSuccessResult(content));
    }

    public static <T> void onError(Function1<? super JoypleResult<T>, Unit> callback, int errorCode, String errorMessage) {
        callback.invoke(GetFailResult(errorCode, errorMessage));
    }

    public static <T> void onError(Function1<? super JoypleResult<T>, Unit> callback, JoypleResult<?> result) {
        callback.invoke(GetFailResult(result));
    }

    /** A callback that passes on only the first result it is given. */
    public static <T> Function1<JoypleResult<T>, Unit> once(Function1<? super JoypleResult<T>, Unit> callback) {
        // The flag lives in the closure, so each call to once makes its own independent guard;
        // compareAndSet lets only the first of several racing threads through.
        final AtomicBoolean called = new AtomicBoolean(false);
        return result -> {
            if (called.compareAndSet(false, true)) {
                callback.invoke(result);
            }
            // Later results are dropped, but the wrapper still returns Unit as Function1 requires.
            return Unit.INSTANCE;
        };
    }
}
