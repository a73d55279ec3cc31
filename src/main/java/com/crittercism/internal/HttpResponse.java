package com.crittercism.internal;

/**
 * The response to an {@link HttpRequest}.
 */
public final class HttpResponse {
  /**
   * contains a value or -1 if the request fails.
   */
  int statusCode = -1;

  /**
   * The bytes read from the input or error stream; null when the request failed.
   */
  byte[] body;

  /**
   * Contains a value iff the request fails.
   */
  Exception exception;

  /**
   * Constructor used when the request doesn't fail.
   */
  public HttpResponse(int statusCode, byte[] body) {
    this.statusCode = statusCode;
    this.body = body;
  }

  /**
   * Constructor used when the request fails.
   */
  public HttpResponse(Exception exception) {
    this.exception = exception;
  }
}
