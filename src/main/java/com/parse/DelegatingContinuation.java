/*
 * Chain step that ignores the finished task and returns whatever TaskOwner.adoptTask gives for the
 * stored owner and task.
 */
package com.parse;

class DelegatingContinuation
        implements Continuation<Void, Task<Void>>
{
    final TaskOwner owner;
    private final Task task;

    DelegatingContinuation(TaskOwner owner, Task task)
    {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public Task<Void> then(Task<Void> taskResult)
    {
        return TaskOwner.adoptTask(this.owner, this.task);
    }

}
