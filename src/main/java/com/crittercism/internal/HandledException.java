/*
 * Captures a throwable's class name, message, current time and printed stack trace once, at
 * construction, so the queued record does not depend on the throwable afterwards. toJson emits
 * those fields together with a random id.
 */
package com.crittercism.internal;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exception the app caught and logged, queued for upload.
 */
public final class HandledException implements QueuedItem {

  private final String id = UUID.randomUUID().toString();
  private final String name;
  private final String reason;
  private final long time;
  private final String stackTrace;

  public HandledException(Throwable t) {
    this.name = t.getClass().getName();
    this.reason = t.getMessage();
    this.time = System.currentTimeMillis();
    StringWriter trace = new StringWriter();
    // printStackTrace also writes the causes and suppressed exceptions, so the text covers the
    // whole chain.
    t.printStackTrace(new PrintWriter(trace));
    this.stackTrace = trace.toString();
  }

  @Override
  public final String getId() {
    return id;
  }

  @Override
  public final JSONObject toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("id", id);
    json.put("name", name);
    json.put("reason", reason);
    json.put("time", time);
    json.put("stackTrace", stackTrace);
    return json;
  }
}
