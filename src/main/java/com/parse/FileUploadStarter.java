/*
 * Runs after the previous queued work ends. A clean file completes at once. A dirty file goes
 * through the full chain: build the command in the background, run it, upload using the reply,
 * cache the bytes, and then pass the outcome to the completer.
 */
package com.parse;

class FileUploadStarter
        implements Continuation<Void, Void>
{
    final ParseFileState state;

    private final Task.Completer completion;

    private final ParseSession session;

    FileUploadStarter(ParseFileState state, Task.Completer completion, ParseSession session)
    {
        this.state = state;
        this.completion = completion;
        this.session = session;
    }

    @Override
    public Void then(Task<Void> previous)
    {
        // A clean file has nothing to send, so the completer succeeds with null immediately.
        if (!this.state.isDirty()) {
            this.completion.setResult(null);
        } else {
            // The token is read on this thread before the background work starts.
            final String sessionToken = ParseCore.getCurrentSessionToken();

            FileStateLoader loader = new FileStateLoader(this, sessionToken, this.completion);

            // The last two steps use continueWithTask and continueWith rather than the onSuccess
            // forms, so a failure further up still reaches TaskCompletion, which settles the
            // completer.
            Task.callInBackground(loader).onSuccessTask(new ResultUnwrapper(this)).onSuccessTask(new FileUploadContinuation(this, this.session)).continueWithTask(new UploadCacheContinuation(this)).continueWith(new TaskCompletion(this, this.completion));
        }
        // Callers wait on the completer's task, not on this return value.
        return null;
    }
}
