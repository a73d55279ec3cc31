package com.parse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the Parse cache.
 */
class ParseFileUtils
{
    /**
     * Writes the bytes to the file, replacing it; missing parent folders are made.
     */
    static void writeToFile(File file, byte[] data) throws IOException
    {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot make " + parent);
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
