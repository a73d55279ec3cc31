/*
 * Holds runtime settings as a name-to-value map that is read through typed keys. Each key carries
 * both its map name and its fallback value, so a reader never sees a missing entry. Writers call
 * set, which stores the value and then tells every registered listener in turn.
 */
package com.crittercism.internal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Typed settings. A key not set reads as its default; setting a key notifies the change
 * listeners with the key's name.
 */
public final class Config {

  public static final BoolKey TRANSACTIONS_ENABLED = new BoolKey("transactionsEnabled", true);
  public static final Key<Float> TRANSACTION_SAMPLE_RATE =
      new Key<Float>("transactionSampleRate", 1.0f);
  public static final LongKey TRANSACTION_INTERVAL = new LongKey("transactionInterval", 1000L);
  public static final BoolKey HANDLED_EXCEPTIONS_ENABLED =
      new BoolKey("handledExceptionsEnabled", true);
  public static final LongKey HANDLED_EXCEPTION_INTERVAL =
      new LongKey("handledExceptionInterval", 1000L);

  /**
   * Copy-on-write, so set can iterate while other threads add or remove listeners without a
   * ConcurrentModificationException.
   */
  public final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<ChangeListener>();
  private final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

  @SuppressWarnings("unchecked")
  public final <T> T get(Key<T> key) {
    Object value = values.get(key.name);
    // ConcurrentHashMap never holds null values, so null here means unset. The cast is unchecked,
    // so a value stored under the same name with another type fails only where the caller uses it.
    return value != null ? (T) value : key.defaultValue;
  }

  public final boolean getBoolean(BoolKey key) {
    return get(key);
  }

  public final long getLong(LongKey key) {
    return get(key);
  }

  public final <T> void set(Key<T> key, T value) {
    // A null value makes ConcurrentHashMap throw NullPointerException here, before any listener
    // runs.
    values.put(key.name, value);
    for (ChangeListener listener : changeListeners) {
      listener.onSettingChanged(this, key.name);
    }
  }

  public static class Key<T> {
    final String name;
    final T defaultValue;

    Key(String name, T defaultValue) {
      this.name = name;
      this.defaultValue = defaultValue;
    }

    public final String getKey() {
      return name;
    }
  }

  public static final class BoolKey extends Key<Boolean> {
    BoolKey(String name, boolean defaultValue) {
      super(name, defaultValue);
    }
  }

  public static final class LongKey extends Key<Long> {
    LongKey(String name, long defaultValue) {
      super(name, defaultValue);
    }
  }

  public interface ChangeListener {
    void onSettingChanged(Config config, String key);
  }
}
