package com.google.android.gms.c;

/**
 * The queue of a task's completion listeners, told once the task completes. Nothing in this build
 * adds a listener, so there is none to tell.
 */
final class ListenerQueue<TResult> {

    void notifyListeners(Task<TResult> task) {
    }
}
