package com.crittercism.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {

  /**
   * Reads the stream to its end and closes it. A null stream, as getErrorStream gives for an error
   * status sent without a body, reads as no bytes, so the status is still reported.
   */
  public static byte[] readFully(InputStream in) throws IOException {
    if (in == null) {
      return new byte[0];
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
      return out.toByteArray();
    } finally {
      in.close();
    }
  }
}
