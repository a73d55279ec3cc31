/*
 * File upload step that runs the command built by FileStateLoader and returns the server's pending
 * reply. FileUploadContinuation then reads that reply as JSON.
 */
package com.parse;

class ResultUnwrapper
        implements Continuation<ParseRestCommand, Task<Object>>
{
    final FileUploadStarter starter;

    ResultUnwrapper(FileUploadStarter starter)
    {
        this.starter = starter;
    }

    @Override
    public Task<Object> then(Task<ParseRestCommand> rpcTask)
    {
        return unwrapResult(rpcTask);
    }

    public Task<Object> unwrapResult(Task<ParseRestCommand> rpcTask)
    {
        // FileUploadStarter chains this with onSuccessTask, so getResult is read only after the
        // command was built without error.
        return rpcTask.getResult().executeAsync();
    }
}
