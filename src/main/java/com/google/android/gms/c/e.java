package com.google.android.gms.c;

import android.support.annotation.NonNull;

final class e<TResult> extends a_2<TResult> {
    private boolean c;
    private Exception e_3;
    private final d<TResult> b;
    private final Object a;
    private TResult d;

    e() {
        this.a = new Object();
        this.b = new d<>();
    }

    private void a() {
        // Callers must hold the lock on a so the completion check and the write are atomic.
        com.google.android.gms.common.internal.Preconditions.checkState(!this.c, "Task is already complete");
    }

    public void a(@NonNull Exception exception) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.a) {
            a();
            this.c = true;
            this.e_3 = exception;
        }
        // Listeners are notified outside the lock, so callbacks cannot deadlock on a.
        this.b.a(this);
    }

    public void a(TResult result) {
        synchronized (this.a) {
            a();
            this.c = true;
            this.d = result;
        }
        this.b.a(this);
    }

    public boolean b(@NonNull Exception exception) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (this.a) {
            // Second completion is refused quietly here, letting racing callers try without an
            // exception.
            if (this.c) {
                return false;
            }
            this.c = true;
            this.e_3 = exception;
        }
        this.b.a(this);
        return true;
    }
}
