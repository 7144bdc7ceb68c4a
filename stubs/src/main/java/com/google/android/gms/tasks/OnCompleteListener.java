/* Stand-in for the Play Games Services SDK: the listener of a Task. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
