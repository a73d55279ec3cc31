/*
 * Keeps registered callbacks in insertion order and calls each one with a result and a possible
 * error when notifyAll runs.
 */
package com.parse;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class CallbackList<T>
{
    private final List<Callback<T>> callbacks = new LinkedList();

    public CallbackList() {}

    public void add(Callback<T> callback)
    {
        this.callbacks.add(callback);
    }

    public void remove(Callback<T> callback) {
        this.callbacks.remove(callback);
    }

    public void notifyAll(T t, ParseException parseException) {
        // Loops over a snapshot copy, so a callback that adds or removes callbacks while being
        // notified does not disturb this loop.
        for (Callback cb : new ArrayList<Callback<T>>(this.callbacks)) {
            cb.internalDone(t, parseException);
        }
    }
}
