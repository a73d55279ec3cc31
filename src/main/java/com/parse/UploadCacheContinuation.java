/*
 * After an upload, writes the file bytes to the local cache file and clears the dirty flag, unless
 * the upload faulted. In every case it passes the previous task on, so its outcome still reaches
 * the completer.
 */
package com.parse;

import java.io.IOException;

class UploadCacheContinuation
        implements Continuation<Void, Task<Void>>
{
    final FileUploadStarter starter;

    UploadCacheContinuation(FileUploadStarter starter)
    {
        this.starter = starter;
    }

    @Override
    public Task<Void> then(Task<Void> previous)
    {
        return cacheOnSuccess(previous);
    }

    public Task<Void> cacheOnSuccess(Task<Void> previous)
    {
        // A faulted upload leaves dirty set, so a later uploadAfter call does not skip the file.
        if (previous.isFaulted())
        {
            return previous;
        }
        // Keep a local copy of the uploaded bytes; a failed write is ignored.
        try
        {
            ParseFileUtils.writeToFile(this.starter.state.getCacheFile(), this.starter.state.data);
        }
        catch (IOException e) {}
        // Cleared even when the cache write failed, because the upload itself did not fault.
        this.starter.state.dirty = false;

        return previous;
    }
}
