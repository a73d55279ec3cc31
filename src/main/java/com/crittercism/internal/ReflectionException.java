package com.crittercism.internal;

/**
 * A field could not be found or read by {@link Reflection}.
 */
public final class ReflectionException extends RuntimeException {

  public ReflectionException(String message) {
    super(message);
  }

  public ReflectionException(String message, Throwable cause) {
    super(message, cause);
  }
}
