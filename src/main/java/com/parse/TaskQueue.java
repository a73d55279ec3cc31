package com.parse;

/**
 * Runs steps one after another: each step is given a task that ends as the step before it ends
 * (at once for the first step), and chains its own work after it.
 */
class TaskQueue
{
    private Task<?> tail;

    synchronized <T> Task<T> enqueue(Continuation<Void, Task<T>> step)
    {
        Task<Void> toAwait = (this.tail == null) ? Task.<Void>forResult(null) : this.tail.makeVoid();
        Task<T> task = step.then(toAwait);
        this.tail = task;
        return task;
    }
}
