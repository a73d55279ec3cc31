/*
 * Saves a list of objects. It removes duplicate references, then loops in rounds, each round
 * saving whatever is ready, until no objects remain waiting. HasCyclesCallable and
 * CycleSaveContinuation share the holder as the loop's state.
 */
package com.parse;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

class SaveAllContinuation
        implements Continuation<Void, Task<Void>>
{
    private final List<ParseObject> objects;
    private final String sessionToken;

    SaveAllContinuation(List<ParseObject> objects, String sessionToken)
    {
        this.objects = objects;
        this.sessionToken = sessionToken;
    }

    @Override
    public Task<Void> then(Task<Void> toAwait)
    {
        return saveAll(toAwait);
    }

    public Task<Void> saveAll(Task<Void> toAwait)
    {
        // Identity map drops duplicate references to the same object.
        IdentityHashMap allObjects = new IdentityHashMap();
        for (ParseObject obj : this.objects) {
            allObjects.put(obj, true);
        }
        // IdentityHashMap keys come back in no set order, e.g. [a, b, a] gives a two-element list
        // whose order is not fixed.
        final ValueHolder holder = new ValueHolder(new ArrayList(allObjects.keySet()));

        // The condition is checked before each round, and each round shrinks the holder's list.
        return Task.forResult(null).continueWhile(new HasCyclesCallable(this, holder), new CycleSaveContinuation(this, holder, this.sessionToken));
    }
}
