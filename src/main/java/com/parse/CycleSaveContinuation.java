/*
 * One round of the save-all loop. It splits the shared pending list into objects that can be saved
 * now and objects that must wait, and writes the waiting ones back into the holder for the next
 * round. It then chains a batch save of the ready ones. If the current user is among the ready
 * objects and needs resolving, that user is resolved first.
 */
package com.parse;

import java.util.ArrayList;
import java.util.List;

class CycleSaveContinuation
        implements Continuation<Void, Task<Void>>
{
    final SaveAllContinuation saveAll;
    private final ValueHolder<List<ParseObject>> holder;
    private final String sessionToken;

    CycleSaveContinuation(SaveAllContinuation saveAll, ValueHolder<List<ParseObject>> holder, String sessionToken)
    {
        this.saveAll = saveAll;
        this.holder = holder;
        this.sessionToken = sessionToken;
    }

    @Override
    public Task<Void> then(Task<Void> toAwait)
    {
        return saveWithoutCycles(toAwait);
    }

    public Task<Void> saveWithoutCycles(Task<Void> toAwait)
    {
        List ready = new ArrayList();
        List waiting = new ArrayList();
        for (ParseObject object : this.holder.get()) {
            if (ParseObject.canBeSaved(object))
                ready.add(object);
            else {
                waiting.add(object);
            }
        }
        // Shrinking the shared list is what lets HasCyclesCallable end the loop once every object
        // has been taken.
        this.holder.set(waiting);

        // This round only runs while the holder is non-empty, so an empty ready list means this
        // round would save nothing and leave the list as it was; it throws instead, e.g. two
        // objects that both fail canBeSaved.
        if (ready.size() == 0) {
            throw new RuntimeException("Unable to save a PFObject with a relation to a cycle.");
        }

        Task ret = Task.forResult(null);
        // The null check comes first because getCurrentUser may return null here; a matching user
        // is resolved before the batch save starts.
        if ((ParseCore.getCurrentUser() != null) && (ParseCore.getCurrentUser().needsResolving()) && (ready.contains(ParseCore.getCurrentUser())))
        {
            ret = ret.onSuccessTask(new CurrentUserSaveContinuation(this)).onSuccess(new CurrentUserSavedContinuation(this, ready));
        }

        return ret.onSuccessTask(new BatchSaveContinuation(this, ready, new ArrayList(), this.sessionToken, new ArrayList()));
    }
}
