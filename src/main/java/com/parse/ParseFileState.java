/*
 * State of one file: its bytes, name, URL, whether it still needs uploading, and the prepared
 * POST. startUpload queues a FileUploadChain, so uploads run one after another. Each queued run
 * calls uploadAfter, which records a completer and runs FileUploadStarter once the earlier task
 * ends. That starter asks the server for upload parameters, and upload then builds the multipart
 * POST once and sends it. After an upload that did not fault, the bytes are cached and dirty is
 * cleared.
 */
package com.parse;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseFileState
{
    /**
     * When false, uploadAfter and FileUploadStarter skip the upload; UploadCacheContinuation
     * clears it after an upload that did not fault.
     */
    boolean dirty;

    /**
     * Raw file bytes; they are sent as the "file" part and written to the cache file.
     */
    byte[] data;
    private String name;
    private String url;
    /**
     * Built once from the first server reply and reused by every later upload call.
     */
    private HttpPost uploadRequest;
    /**
     * Runs startUpload work one item at a time.
     */
    final TaskQueue uploadQueue;
    /**
     * Completers of uploads in progress; uploadAfter adds them and TaskCompletion removes them,
     * from separate task steps, hence the synchronized set.
     */
    Set<Task<?>.Completer> pendingUploads;

    static File getCacheDir()
    {
        return ParseUtils.getDirectory("files");
    }

    ParseFileState(String name, String url)
    {
            this.dirty = false;
            this.name = null;
            this.url = null;
            this.uploadRequest = null;
            this.uploadQueue = new TaskQueue();
            this.pendingUploads = Collections.synchronizedSet(new HashSet<Task<?>.Completer>());
            // Either argument may be null; a null url makes getCacheFile return null.
            this.name = name;
            this.url = url;

    }

    File getCacheFile()
    {
        // Without a URL there is no name to give the cache file.
        if (this.url == null)
        {
            return null;
        }

        File cacheDir = getCacheDir();
        // The cache file is named after the URL's last path segment, e.g. a URL ending in
        // /abc_photo.png maps to abc_photo.png inside the cache directory.
        String filename = Uri.parse(this.url).getLastPathSegment();
        return new File(cacheDir, filename);
    }

    public String getName()
    {
        return this.name;
    }

    public boolean isDirty()
    {
        return this.dirty;
    }

    public String getUrl()
    {
        return this.url;
    }

    /**
     * Static entry point used by FileStateLoader from its background job.
     */
    static ParseRestCommand buildUploadRequest(ParseFileState state, String sessionToken)
    {
        return state.newUploadRequest(sessionToken);
    }

    private ParseRestCommand newUploadRequest(String sessionToken)
    {
        ParseRestCommand cmd = new ParseRestCommand("upload_file", sessionToken);

        cmd.prepare();
        // The name is optional and is left out of the command when null.
        if (this.name != null) {
            cmd.put("name", this.name);
        }

        return cmd;
    }

    /**
     * Replaces the local name and url with the server's values and builds a multipart POST to
     * post_url. The POST carries a Content-Type part, each post param as a text part, and then the
     * bytes as "file". A missing key raises RuntimeException.
     */
    private void initUploadRequest(JSONObject data, ParseSession parseSession)
    {
        JSONObject postParams;
        try
        {
            this.name = data.getString("name");
            this.url = data.getString("url");
            postParams = data.getJSONObject("post_params");
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage());
        }

        MultipartFormEntity entity = new MultipartFormEntity(com.parse.http.mime.MultipartMode.BROWSER_COMPATIBLE, parseSession);
        String contentType = null;
        // The type comes from the text after the last dot, e.g. "photo.png" gives "png", which is
        // looked up in MimeTypeMap.
        if (this.name.lastIndexOf(".") != -1) {
            String contentTypeExtension = this.name.substring(this.name.lastIndexOf(".") + 1);

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            contentType = mime.getMimeTypeFromExtension(contentTypeExtension);
        }
        // A name without a dot, or an extension MimeTypeMap does not know, falls back to
        // application/octet-stream.
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        try
        {
            entity.addPart("Content-Type", new com.parse.http.mime.content.StringBody(contentType));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }

        // Each server param is copied as a text part, in the order JSONObject's key iterator
        // yields.
        for (Iterator keys = postParams.keys(); keys.hasNext(); ) { String key = (String)keys.next();
            try {
                entity.addPart(key, new com.parse.http.mime.content.StringBody(postParams.getString(key)));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e.getMessage());
            } catch (JSONException e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        // The file part is added after all params and reuses the content type found above, under
        // the fixed filename "file".
        entity.addPart("file", new com.parse.http.mime.content.ByteArrayBody(this.data, contentType, "file"));
        try
        {
            this.uploadRequest = new HttpPost(data.getString("post_url"));
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e.getMessage());
        }

        this.uploadRequest.setEntity(entity);
    }

    final Task<Void> upload(JSONObject data, ParseSession parseSession)
    {
        // The request is built only on the first call; later calls reuse it and ignore their data
        // argument.
        if (this.uploadRequest == null) {
            initUploadRequest(data, parseSession);
        }
        RetryingExecutor exec = new RetryingExecutor(this.uploadRequest, 1000L, 5);

        // The executor's response value is discarded, leaving a Task<Void> that only reports
        // success, failure or cancellation.
        return exec.executeAsync(null).makeVoid();
    }

    Task<Void> uploadAfter(ParseSession session, Task<Void> previous)
    {
        // A clean file gets an already completed task and is never added to pendingUploads.
        if (!isDirty()) {
            return Task.forResult(null);
        }

        // The completer's task is returned right away; FileUploadStarter settles it later, after
        // previous ends in any outcome, since continueWith is used.
        final Task.Completer uploadResult = Task.create();
        // It is recorded before the chain starts, so it stays in the set while the upload is in
        // flight until TaskCompletion removes it.
        this.pendingUploads.add(uploadResult);
        previous.continueWith(new FileUploadStarter(this, uploadResult, session));
        return uploadResult.getTask();
    }

    Task<Void> startUpload(ParseSession parseSession)
    {
        // Going through the queue keeps uploads of this state from overlapping.
        return this.uploadQueue.enqueue(new FileUploadChain(this, parseSession));
    }
}
