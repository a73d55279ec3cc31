/*
 * Last step of a file upload chain: it drops the completer from the state's pending set. It then
 * copies the previous task's outcome onto the completer, so callers of uploadAfter see the real
 * result.
 */
package com.parse;

class TaskCompletion
        implements Continuation<Void, Void>
{
    final FileUploadStarter starter;
    private final Task.Completer completion;

    TaskCompletion(FileUploadStarter starter, Task.Completer completion)
    {
        this.starter = starter;
        this.completion = completion;
    }

    @Override
    public Void then(Task<Void> previous)
    {
        return completeUpload(previous);
    }

    public Void completeUpload(Task<Void> previous)
    {
        // Removal happens first, so the set no longer lists this upload by the time waiters are
        // released.
        this.starter.state.pendingUploads.remove(this.completion);
        // Cancellation is checked before fault, so a cancelled task is reported as cancelled and
        // not as an error.
        if (previous.isCancelled())
        {
            this.completion.setCancelled();
        }
        else if (previous.isFaulted())
        {
            this.completion.setError(previous.getError());
        }
        else
        {
            this.completion.setResult(previous.getResult());
        }
        return null;
    }
}
