/*
 * Queue step that starts a file's upload by handing the previous queued task to uploadAfter, so
 * each upload begins only after the earlier queued work.
 */
package com.parse;

class FileUploadChain
        implements Continuation<Void, Task<Void>>
{
    final ParseFileState state;
    private final ParseSession session;

    FileUploadChain(ParseFileState state, ParseSession session)
    {
        this.state = state;
        this.session = session;
    }

    @Override
    public Task<Void> then(Task<Void> chain)
    {
        return uploadChained(chain);
    }

    public Task<Void> uploadChained(Task<Void> chain)
    {
        return this.state.uploadAfter(this.session, chain);
    }
}
