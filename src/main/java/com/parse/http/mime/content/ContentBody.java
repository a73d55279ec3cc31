package com.parse.http.mime.content;

/**
 * The content of one part of a multipart form.
 */
public abstract class ContentBody
{
    /** The file name sent with the part, or null for a plain field. */
    public abstract String getFilename();

    public abstract String getMimeType();

    public abstract byte[] getBytes();
}
