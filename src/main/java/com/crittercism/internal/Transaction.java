/*
 * A transaction is made by filling a TransactionBuilder and calling build, which copies the name,
 * times and type. sampleRate is not copied and reads 0 until assigned. toJson serialises the
 * fields with a random id and leaves out maxDuration.
 */
package com.crittercism.internal;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A timed user flow, such as the app's load. Open while its duration is -1.
 */
public final class Transaction implements Metric {

  final String id = UUID.randomUUID().toString();
  final String name;
  final long startTime;
  /**
   * Not final: TransactionManager.endTransaction replaces the open value with the elapsed time,
   * capped at maxDuration.
   */
  long duration;
  final long maxDuration;
  final TransactionType type;
  float sampleRate;

  private Transaction(TransactionBuilder builder) {
    name = builder.name;
    startTime = builder.startTime;
    duration = builder.duration;
    maxDuration = builder.maxDuration;
    type = builder.type;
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
    // type must be set on the builder, since a null type throws NullPointerException here.
    json.put("type", type.name());
    json.put("startTime", startTime);
    json.put("duration", duration);
    json.put("sampleRate", (double) sampleRate);
    return json;
  }

  public enum TransactionType {
    APP_LOAD
  }

  public static final class TransactionBuilder {
    public String name;
    public long startTime;
    public long duration;
    public long maxDuration;
    public TransactionType type;

    public final Transaction build() {
      return new Transaction(this);
    }
  }
}
