/*
 * Chain step that saves its object after the given task, returning the save task so this save is
 * ordered behind the earlier work.
 */
package com.parse;

class SaveChainContinuation
        implements Continuation<Void, Task<Void>>
{
    final ParseObject object;

    SaveChainContinuation(ParseObject object)
    {
        this.object = object;
    }

    @Override
    public Task<Void> then(Task<Void> toAwait)
    {
        return saveChain(toAwait);
    }

    public Task<Void> saveChain(Task<Void> toAwait)
    {
        return this.object.saveAfter(toAwait);
    }
}
