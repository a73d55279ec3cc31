/*
 * Chain step that reports the value 5 to the diagnostics tracker when the shared flag is set. It
 * then passes the incoming task through unchanged.
 */
package com.parse;

class FlagCheckContinuation
        implements Continuation<Void, Task<Void>>
{
    final ParseObject object;

    private final ValueHolder<Boolean> flag;
    private final Diagnostics diagnostics;

    FlagCheckContinuation(final ParseObject parseObject, ValueHolder<Boolean> flag, Diagnostics diagnostics)
    {
        this.object = parseObject;
        this.flag = flag;
        this.diagnostics = diagnostics;
    }

    @Override
    public Task<Void> then(Task<Void> task)
    {
        return checkFlag(task);
    }

    public Task<Void> checkFlag(Task<Void> task)
    {
        if (this.flag.get().booleanValue()) {
            this.diagnostics.getTracker().track(5);
        }
        // Returning the same task lets a failure or cancellation in it reach the later steps.
        return task;
    }
}
