/*
 * Continuation that adds each awaited task to a list owned by the caller and returns the same
 * fixed task every time, so many tasks can be collected while every chain continues on one common
 * task.
 */
package com.parse;

import java.util.List;

class AccumulateContinuation
        implements Continuation<Void, Task<Void>>
{
    private final List<Task<Void>> list;
    private final Task<Void> task;

    AccumulateContinuation(List<Task<Void>> list, Task<Void> task)
    {
        this.list = list;
        this.task = task;
    }

    @Override
    public Task<Void> then(Task<Void> toAwait)
    {
        return accumulate(toAwait);
    }

    public Task<Void> accumulate(Task<Void> toAwait)
    {
        // Nothing is filtered, so a task passed twice is added twice.
        this.list.add(toAwait);
        return this.task;
    }
}
