package com.crittercism.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link UploadQueue} held in memory, keyed by item id in the order added.
 */
public final class MemoryStore<T extends QueuedItem> implements UploadQueue<T> {

  private final Map<String, T> items = new LinkedHashMap<String, T>();
  private QueueListener listener;

  public MemoryStore() {
  }

  @Override
  public final void add(T item) {
    QueueListener toNotify;
    synchronized (this) {
      items.put(item.getId(), item);
      toNotify = listener;
    }
    // Notified outside the lock: the listener may take a batch from this store.
    if (toNotify != null) {
      toNotify.onDataReady();
    }
  }

  @Override
  public final synchronized List<T> nextBatch() {
    return new ArrayList<T>(items.values());
  }

  @Override
  public final synchronized void remove(String id) {
    items.remove(id);
  }

  @Override
  public final synchronized void removeAll(List<? extends QueuedItem> batch) {
    for (QueuedItem item : batch) {
      items.remove(item.getId());
    }
  }

  @Override
  public final synchronized void setListener(QueueListener listener) {
    this.listener = listener;
  }
}
