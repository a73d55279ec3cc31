package com.crittercism.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Holds the open transactions by id; an ended transaction is queued for upload.
 */
public final class TransactionManager {

  final ExecutorService executor;
  final Map<String, Transaction> transactions = new ConcurrentHashMap<String, Transaction>();
  final Config settings;
  final UploadQueue<Metric> messageQueue;

  public TransactionManager(ExecutorService executor, Config settings,
      UploadQueue<Metric> messageQueue) {
    this.executor = executor;
    this.settings = settings;
    this.messageQueue = messageQueue;
  }

  /**
   * Ends the open transaction of that name: its duration runs from its start to now, capped at its
   * maximum. An unknown name is ignored.
   */
  public final void endTransaction(String name) {
    for (Transaction transaction : transactions.values()) {
      if (transaction.name.equals(name) && transaction.duration < 0) {
        transactions.remove(transaction.id);
        transaction.duration =
            Math.min(System.currentTimeMillis() - transaction.startTime, transaction.maxDuration);
        executor.submit(new TransactionSampleRateTask(this, transaction));
        return;
      }
    }
  }
}
