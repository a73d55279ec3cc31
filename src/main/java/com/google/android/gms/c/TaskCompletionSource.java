package com.google.android.gms.c;

import android.support.annotation.NonNull;

public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    /**
     * Delegates to the task, which throws if the task already completed.
     */
    public void setException(@NonNull Exception exception) {
        this.task.setException(exception);
    }

    public void setResult(TResult result) {
        this.task.setResult(result);
    }

    /**
     * Unlike setException, returns false instead of throwing when already complete.
     */
    public boolean trySetException(@NonNull Exception exception) {
        return this.task.trySetException(exception);
    }
}
