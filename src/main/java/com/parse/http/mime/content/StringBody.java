/*
 * Wraps text as a plain multipart field.
 */
package com.parse.http.mime.content;

import java.io.UnsupportedEncodingException;

/**
 * A text field, sent as UTF-8.
 */
public class StringBody extends ContentBody
{
    private final byte[] bytes;

    public StringBody(String text) throws UnsupportedEncodingException
    {
        // The text is encoded once here, so getBytes returns the same bytes on each call.
        this.bytes = text.getBytes("UTF-8");
    }

    @Override
    public String getFilename()
    {
        // Null marks this part as a plain field rather than a file.
        return null;
    }

    @Override
    public String getMimeType()
    {
        return "text/plain";
    }

    @Override
    public byte[] getBytes()
    {
        return this.bytes;
    }
}
