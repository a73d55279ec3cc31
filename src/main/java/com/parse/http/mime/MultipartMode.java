package com.parse.http.mime;

/**
 * How the parts of a multipart form are written.
 */
public enum MultipartMode
{
    /** As browsers send forms: each part has its Content-Disposition, and Content-Type only for files. */
    BROWSER_COMPATIBLE
}
