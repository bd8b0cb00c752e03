// Stand-in for com.google.android.gms.tasks.Tasks (Play services are not served): already completed tasks.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

/**
 * Unlike Play services' Tasks, there is no await or whenAll here.
 */
public final class Tasks {
    private Tasks() {}

    @NonNull
    public static <TResult> Task<TResult> forResult(TResult result) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    @NonNull
    public static <TResult> Task<TResult> forException(@NonNull Exception e) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }
}
