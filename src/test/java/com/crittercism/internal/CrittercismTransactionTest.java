/*
 * Checks that with transactions switched off in Config, starting and then ending the app-load
 * transaction leaves nothing in the TransactionManager's transactions or in its metric queue.
 */
package com.crittercism.internal;

import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CrittercismTransactionTest {

  @Test
  public void anEndedTransactionIsNotQueuedWhileTransactionsAreDisabled() throws Exception {
    Config settings = new Config();
    settings.set(Config.TRANSACTIONS_ENABLED, false);
    MemoryStore<Metric> queue = new MemoryStore<Metric>();
    ExecutorService executor = Executors.newSingleThreadExecutor();
    TransactionManager manager = new TransactionManager(executor, settings, queue);

    new AppStartTransactionTask(manager, new Date()).run();
    manager.endTransaction("App Load");
    // Shutting down and awaiting the single-thread executor lets any task the manager submitted
    // finish before the checks, so an empty queue does not just mean work still pending.
    executor.shutdown();
    assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
    assertTrue(manager.transactions.isEmpty());
    assertTrue(queue.nextBatch().isEmpty());
  }
}
