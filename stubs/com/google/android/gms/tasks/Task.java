// Stand-in for com.google.android.gms.tasks.Task (Play services are not served): the result of an asynchronous call.
// Listeners run on the main thread once the task is complete, also when it was complete before they were added.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Final, and made only through TaskCompletionSource or Tasks, with no continueWith, onSuccessTask
 * or executor overloads; the real Task is an abstract class that has them.
 */
public final class Task<TResult> {

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {}

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** This stand-in's tasks are never cancelled: each ends with a result or an exception. */
    public boolean isCanceled() {
        return false;
    }

    /** The result of a successful task; throws if the task failed or is not complete yet. */
    public synchronized TResult getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    @Nullable
    public synchronized Exception getException() {
        return exception;
    }

    @NonNull
    public Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener) {
        whenComplete(() -> {
            if (isSuccessful()) listener.onSuccess(getResult());
        });
        return this;
    }

    @NonNull
    public Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener) {
        whenComplete(() -> {
            Exception e = getException();
            if (e != null) listener.onFailure(e);
        });
        return this;
    }

    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    boolean trySetResult(TResult result) {
        return complete(result, null);
    }

    boolean trySetException(Exception exception) {
        if (exception == null) throw new NullPointerException("exception");
        return complete(null, exception);
    }

    private boolean complete(TResult result, Exception exception) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) return false;
            complete = true;
            this.result = result;
            this.exception = exception;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable runnable : toRun) mainThread.post(runnable);
        return true;
    }

    private void whenComplete(Runnable runnable) {
        synchronized (this) {
            if (!complete) {
                pending.add(runnable);
                return;
            }
        }
        mainThread.post(runnable);
    }
}
