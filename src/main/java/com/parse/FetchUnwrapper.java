/*
 * Fetch step that takes the REST command produced by the previous task and runs it, returning the
 * pending server reply for later steps.
 */
package com.parse;

class FetchUnwrapper
        implements Continuation<ParseRestCommand, Task<Object>>
{
    final ParseObject object;

    FetchUnwrapper(ParseObject object)
    {
        this.object = object;
    }

    @Override
    public Task<Object> then(Task<ParseRestCommand> rpcTask)
    {
        return unwrapFetch(rpcTask);
    }

    public Task<Object> unwrapFetch(Task<ParseRestCommand> rpcTask)
    {
        return rpcTask.getResult().executeAsync();
    }
}
