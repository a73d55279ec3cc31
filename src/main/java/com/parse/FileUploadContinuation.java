/*
 * Chain step that takes the server's JSON reply to the upload-file command and performs the actual
 * upload it describes, using the starter's file state.
 */
package com.parse;

import org.json.JSONObject;

class FileUploadContinuation
        implements Continuation<Object, Task<Void>>
{
    final FileUploadStarter starter;
    private final ParseSession session;

    FileUploadContinuation(FileUploadStarter starter, ParseSession session)
    {
        this.starter = starter;
        this.session = session;
    }

    @Override
    public Task<Void> then(Task<Object> json)
    {
        return uploadJson(json);
    }

    public Task<Void> uploadJson(Task<Object> json)
    {
        // The cast assumes the previous result is a JSONObject; any other type throws
        // ClassCastException here.
        return this.starter.state.upload((JSONObject)json.getResult(), this.session);
    }
}
