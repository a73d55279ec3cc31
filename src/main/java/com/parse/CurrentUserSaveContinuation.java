/*
 * Chain step that ignores the finished task and starts resolving the current user, returning that
 * resolution task so later steps wait for it.
 */
package com.parse;

class CurrentUserSaveContinuation
        implements Continuation<Void, Task<Void>>
{
    final CycleSaveContinuation cycleSave;

    CurrentUserSaveContinuation(CycleSaveContinuation cycleSave)
    {
        this.cycleSave = cycleSave;
    }

    @Override
    public Task<Void> then(Task<Void> task)
    {
        return saveCurrentUser(task);
    }

    public Task<Void> saveCurrentUser(Task<Void> task)
    {
        // CycleSaveContinuation only chains this step after it has checked that the current user
        // is non-null.
        return ParseCore.getCurrentUser().resolveAsync();
    }
}
