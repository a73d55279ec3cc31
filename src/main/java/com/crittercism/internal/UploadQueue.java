package com.crittercism.internal;

import java.util.List;

/**
 * Records waiting to be uploaded. Items stay until they are removed after a send.
 */
public interface UploadQueue<T extends QueuedItem> {

  /** Adds an item and tells the listener that data is ready. */
  void add(T item);

  /** The items to send next, oldest first; never null. */
  List<T> nextBatch();

  void remove(String id);

  void removeAll(List<? extends QueuedItem> items);

  void setListener(QueueListener listener);

  interface QueueListener {
    void onDataReady();
  }
}
