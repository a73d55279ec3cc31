package com.google.android.gms.c;

/**
 * A task's result seen from outside; {@link TaskImpl} is the task that a {@link TaskCompletionSource} completes. No caller
 * reads a task here, so it declares nothing.
 */
public abstract class Task<TResult> {
}
