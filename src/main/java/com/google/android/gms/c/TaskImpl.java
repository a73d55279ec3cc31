package com.google.android.gms.c;

import android.support.annotation.NonNull;

final class TaskImpl<TResult> extends Task<TResult> {
    private boolean complete;
    private Exception exception;
    private final ListenerQueue<TResult> listenerQueue;
    private final Object lock;
    private TResult result;

    TaskImpl() {
        this.lock = new Object();
        this.listenerQueue = new ListenerQueue<>();
    }

    private void checkNotComplete() {
        // Callers must hold the lock so the completion check and the write are atomic.
        com.google.android.gms.common.internal.Preconditions.checkState(!this.complete, "Task is already complete");
    }

    public void setException(@NonNull Exception exception) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            checkNotComplete();
            this.complete = true;
            this.exception = exception;
        }
        // Listeners are notified outside the lock, so callbacks cannot deadlock on the lock.
        this.listenerQueue.notifyListeners(this);
    }

    public void setResult(TResult result) {
        synchronized (this.lock) {
            checkNotComplete();
            this.complete = true;
            this.result = result;
        }
        this.listenerQueue.notifyListeners(this);
    }

    public boolean trySetException(@NonNull Exception exception) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.lock) {
            // Second completion is refused quietly here, letting racing callers try without an
            // exception.
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.exception = exception;
        }
        this.listenerQueue.notifyListeners(this);
        return true;
    }
}
