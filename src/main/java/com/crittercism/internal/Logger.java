/*
 * A static logging facade over android.util.Log. Each method writes under one fixed tag, and only
 * when the threshold level includes the message's level. With the Info threshold, error, warn and
 * info messages are written and debug messages are dropped. debugSafely wraps debug so that a
 * failure while logging cannot escape.
 */
package com.crittercism.internal;

import android.util.Log;

/**
 * Optional logging support
 */
public final class Logger {

  public enum LogLevel {
    Silent(0),
    Error(100),
    Warning(200),
    Info(300),
    Debug(400),
    Verbose(500);

    private int value;

    LogLevel(final int value) {
        this.value = value;
    }

    /**
     * Compares the numeric values. Info (300) includes Warning (200) because 300 >= 200, but it
     * does not include Debug (400).
     */
    public final boolean includes(final LogLevel type) {
        return this.value >= type.value;
    }
  }

  public static int logLevel = LogPriority.ONE;
  /**
   * A Silent threshold (0) would include no level above it, so it would suppress every method
   * here.
   */
  private static LogLevel threshold = LogLevel.Info;

  private static Logger instance = new Logger();

  public static void error(String message) {

    if (threshold.includes(LogLevel.Error)) {
      Log.e("Crittercism", message);
    }

  }

  public static void error(String message, Throwable t) {
    if (threshold.includes(LogLevel.Error)) {
      Log.e("Crittercism", message, t);
    }
  }

  public static void warn(String message) {
    if (threshold.includes(LogLevel.Warning)) {
      Log.w("Crittercism", message);
    }
  }

  public static void warn(String message, Throwable t) {
    if (threshold.includes(LogLevel.Warning)) {
      Log.w("Crittercism", message, t);
    }
  }

  public static void info(String message) {
    if (threshold.includes(LogLevel.Info)) {
      Log.i("Crittercism", message);
    }
  }

  public static void debug(String message) {
    if (threshold.includes(LogLevel.Debug)) {
      Log.d("Crittercism", message);
    }
  }

  public static void debug(String message, Throwable t) {
    if (threshold.includes(LogLevel.Debug)) {
      Log.d("Crittercism", message, t);
    }
  }

  /**
   * Uses the throwable's own message as the log text, so t must not be null.
   */
  public static void debug(Throwable t) {
    if (threshold.includes(LogLevel.Debug)) {
      Log.d("Crittercism", t.getMessage(), t);
    }
  }

  public static void setUp() {
  }

  public static void tearDown() {
  }

  /**
   * Drops anything thrown while logging. ThreadDeath is rethrown so that stopping a thread still
   * works.
   */
  public static void debugSafely(Throwable t) {
    try {
      debug(t);
    } catch (final ThreadDeath d) {
      throw d;
    } catch (final Throwable ignored) {
    }
  }

  public static final class LogPriority {
    public static final int ONE = 1;
    public static final int TWO = 2;
    public static final int THREE = 3;

    protected LogPriority() {}

    private static final int[] values = new int[]{ONE, TWO, THREE};
  }
}
