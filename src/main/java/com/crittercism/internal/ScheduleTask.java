/*
 * Runnable that calls the owner's sendBatch and then clears scheduledFuture, so scheduleSend can
 * schedule again.
 */
package com.crittercism.internal;

/**
 * Schedules a {@code SendBatchTask}.
 */
final class ScheduleTask implements Runnable {

  final UploadScheduler owner;

  ScheduleTask(UploadScheduler owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.sendBatch();
    owner.scheduledFuture = null;
  }
}
