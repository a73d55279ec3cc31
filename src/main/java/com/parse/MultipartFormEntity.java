/*
 * Collects named parts through addPart and serializes them into one multipart/form-data body.
 * toBytes rebuilds the whole body from the parts on each call, and the length, content and write
 * methods all go through it. That is why the entity can report itself as repeatable and not
 * streaming.
 */
package com.parse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

import com.parse.http.mime.MultipartMode;
import com.parse.http.mime.content.ContentBody;

/**
 * A multipart/form-data request body: the parts in the order they were added, each with its
 * Content-Disposition (and Content-Type for a file), split by a random boundary.
 */
class MultipartFormEntity extends AbstractHttpEntity
{
    /**
     * A UUID without its dashes gives 32 hex characters, so the boundary is 36 characters long.
     */
    private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
    private final List<String> names = new ArrayList<String>();
    private final List<ContentBody> bodies = new ArrayList<ContentBody>();

    /**
     * Parts are written browser-compatible, the one mode there is; the session is the caller's and
     * not used here.
     */
    MultipartFormEntity(MultipartMode mode, ParseSession session)
    {
        setContentType("multipart/form-data; boundary=" + this.boundary);
    }

    void addPart(String name, ContentBody body)
    {
        this.names.add(name);
        this.bodies.add(body);
    }

    private byte[] toBytes() throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < this.names.size(); i++) {
            ContentBody body = this.bodies.get(i);
            StringBuilder head = new StringBuilder("--").append(this.boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(this.names.get(i)).append('"');
            // Only a body with a file name gets the filename parameter and a Content-Type line. A
            // part named "file" with "a.png" gets the header name="file"; filename="a.png",
            // followed by the type on its own line.
            if (body.getFilename() != null) {
                head.append("; filename=\"").append(body.getFilename()).append('"');
                head.append("\r\nContent-Type: ").append(body.getMimeType());
            }
            head.append("\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            out.write(body.getBytes());
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter adds two dashes after the boundary to end the body.
        out.write(("--" + this.boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    @Override
    public boolean isRepeatable()
    {
        return true;
    }

    @Override
    public long getContentLength()
    {
        try {
            // Builds the full body just to count its bytes; -1 tells the HTTP client that the
            // length is unknown.
            return toBytes().length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public InputStream getContent() throws IOException
    {
        return new ByteArrayInputStream(toBytes());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException
    {
        out.write(toBytes());
    }

    @Override
    public boolean isStreaming()
    {
        return false;
    }
}
