package com.crittercism.internal;

final class TransactionSampleRateTask implements Runnable {
  final TransactionManager manager;
  final Transaction transaction;

  TransactionSampleRateTask(TransactionManager manager, Transaction transaction) {
    this.manager = manager;
    this.transaction = transaction;
  }

  /** Applies the configured sample rate and queues the transaction, only when enabled. */
  @Override public final void run() {
    if (!manager.settings.get(Config.TRANSACTIONS_ENABLED)) {
      return;
    }

    // Only reached when transactions are enabled; the rate read here is stamped on the transaction
    // before it is queued.
    transaction.sampleRate = manager.settings.get(Config.TRANSACTION_SAMPLE_RATE);
    manager.messageQueue.add(transaction);

  }
}
