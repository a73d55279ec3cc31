/*
 * Creates the "App Load" transaction starting at the given date and stores it in the manager's
 * transactions map under its id. It is later ended by name from AppLoadSubmitTask.
 */
package com.crittercism.internal;

import java.util.Date;

/** Registers the "App Load" transaction. */
public final class AppStartTransactionTask implements Runnable {
  final TransactionManager manager;
  final Date date;

  public AppStartTransactionTask(TransactionManager manager, Date date) {
    this.manager = manager;
    this.date = date;
  }

  @Override public final void run() {
    Transaction.TransactionBuilder builder = new Transaction.TransactionBuilder();
    builder.name = "App Load";
    builder.startTime = date.getTime();
    builder.duration = -1;
    // Long.MAX_VALUE is the largest possible long, so no smaller cap is set here.
    builder.maxDuration = Long.MAX_VALUE;
    builder.type = Transaction.TransactionType.APP_LOAD;

    Transaction appLoadTransaction = builder.build();
    manager.transactions.put(appLoadTransaction.id, appLoadTransaction);
  }
}
