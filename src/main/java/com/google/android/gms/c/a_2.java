package com.google.android.gms.c;

/**
 * A task's result seen from outside; {@link e} is the task that a {@link b} completes. No caller
 * reads a task here, so it declares nothing.
 */
public abstract class a_2<TResult> {
}
