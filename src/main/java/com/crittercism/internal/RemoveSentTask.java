package com.crittercism.internal;

import java.util.List;

/**
 * Removes a batch of items from the <i>store</i>.
 */
final class RemoveSentTask implements Runnable {

  final UploadScheduler owner;
  final List batch;

  RemoveSentTask(UploadScheduler owner, List batch) {
    this.owner = owner;
    this.batch = batch;
  }

  @Override
  public final void run() {
    // Runs on the scheduler thread; clears retryFuture afterwards.
    owner.store.removeAll(batch);
    owner.retryFuture = null;
  }
}
