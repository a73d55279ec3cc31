/*
 * Loop condition for the save-all loop: it reports whether the shared holder still has objects
 * waiting. The loop runs again until CycleSaveContinuation has moved every object out.
 */
package com.parse;

import java.util.List;
import java.util.concurrent.Callable;

class HasCyclesCallable
        implements Callable<Boolean>
{
    final SaveAllContinuation saveAll;
    private final ValueHolder<List<ParseObject>> holder;

    HasCyclesCallable(SaveAllContinuation saveAll, ValueHolder<List<ParseObject>> holder)
    {
        this.saveAll = saveAll;
        this.holder = holder;
    }

    @Override
    public Boolean call()
    {
        return hasObjects();
    }

    public Boolean hasObjects()
    {
        // An empty list on the first check means no round runs at all.
        return this.holder.get().size() > 0;
    }
}
