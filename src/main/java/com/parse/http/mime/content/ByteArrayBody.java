/*
 * Holds a file part's bytes along with the MIME type and file name it is sent under.
 */
package com.parse.http.mime.content;

/**
 * A file part: its bytes, MIME type and file name.
 */
public class ByteArrayBody extends ContentBody
{
    private final byte[] data;
    private final String mimeType;
    private final String filename;

    public ByteArrayBody(byte[] data, String mimeType, String filename)
    {
        // The caller's array is kept, not copied, and getBytes returns that same array, so later
        // changes to it show in the part.
        this.data = data;
        this.mimeType = mimeType;
        this.filename = filename;
    }

    @Override
    public String getFilename()
    {
        return this.filename;
    }

    @Override
    public String getMimeType()
    {
        return this.mimeType;
    }

    @Override
    public byte[] getBytes()
    {
        return this.data;
    }
}
