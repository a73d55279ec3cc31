/*
 * Runs when the upload's completer settles and cancels the built REST command only if the outcome
 * was a cancellation; success and failure need no cleanup.
 */
package com.parse;

class UploadResultCleaner
        implements Continuation<Void, Void>
{
    final FileStateLoader loader;
    private final ParseRestCommand command;

    UploadResultCleaner(FileStateLoader loader, ParseRestCommand command)
    {
        this.loader = loader;
        this.command = command;
    }

    @Override
    public Void then(Task<Void> task)
    {
        return cleanupIfCancelled(task);
    }

    public Void cleanupIfCancelled(Task<Void> task)
    {
        if (task.isCancelled()) {
            this.command.cancel();
        }
        return null;
    }
}
