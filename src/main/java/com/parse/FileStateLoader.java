/*
 * Background job that builds the upload-file command for a file state and links that command to
 * the upload's completer, so cancelling the upload also cancels the command.
 */
package com.parse;

import java.util.concurrent.Callable;

class FileStateLoader
        implements Callable<ParseRestCommand>
{
    final FileUploadStarter starter;
    private final String sessionToken;
    private final Task.Completer completion;

    FileStateLoader(FileUploadStarter starter, String sessionToken, Task.Completer completion)
    {
        this.starter = starter;
        this.sessionToken = sessionToken;
        this.completion = completion;
    }

    @Override
    public ParseRestCommand call()
    {
        return loadState();
    }

    public ParseRestCommand loadState()

    {
        ParseRestCommand cmd = ParseFileState.buildUploadRequest(this.starter.state, this.sessionToken);
        Task<Void> task = this.completion.getTask();
        // The cleanup is registered before the command is returned, so UploadResultCleaner holds
        // this exact command whenever the completer settles.
        task.continueWith(new UploadResultCleaner(this, cmd));

        return cmd;
    }
}
