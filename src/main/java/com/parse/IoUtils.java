/*
 * Closes an output stream, doing nothing for null and swallowing any IOException thrown by close.
 */
package com.parse;

import java.io.IOException;
import java.io.OutputStream;

class IoUtils
{
    public static void closeQuietly(OutputStream resource)
    {
        try
        {
            if (resource != null) {
                resource.close();
            }
        }
        catch (IOException ignored) {}
    }
}
