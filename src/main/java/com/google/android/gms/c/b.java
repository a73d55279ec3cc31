package com.google.android.gms.c;

import android.support.annotation.NonNull;

public class b<TResult> {
    private final e<TResult> a = new e<>();

    /**
     * Delegates to e, which throws if the task already completed.
     */
    public void a(@NonNull Exception exception) {
        this.a.a(exception);
    }

    public void a(TResult result) {
        this.a.a(result);
    }

    /**
     * Unlike a(Exception), returns false instead of throwing when already complete.
     */
    public boolean b(@NonNull Exception exception) {
        return this.a.b(exception);
    }
}
