/*
 * An Android idle callback that submits one AppLoadSubmitTask to the manager's executor the first
 * time the message queue goes idle.
 */
package com.crittercism.internal;

import android.os.MessageQueue;

public final class IdleAppLoadHandler implements MessageQueue.IdleHandler {
  final TransactionManager manager;

  /** Ensures the task is submitted only once. */
  private boolean queued;

  public IdleAppLoadHandler(TransactionManager manager) {
    this.manager = manager;
    this.queued = false;
  }

  @Override public final boolean queueIdle() {
    if (!queued) {
      queued = true;
      manager.executor.submit(new AppLoadSubmitTask(this));
    }
    // Returning true keeps the handler registered, so only the queued flag stops later idle passes
    // from submitting again.
    return true;
  }
}
