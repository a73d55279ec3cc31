package com.crittercism.internal;

import java.net.SocketTimeoutException;
import java.util.List;

/**
 * Sends a batch of <i>items</i> over HTTP, removing them from the <i>store</i> unless the
 * request failed with a server error or a timeout.
 */
final class SendBatchTask implements Runnable {

  final UploadScheduler owner;
  final HttpRequest request;
  final List batch;

  SendBatchTask(UploadScheduler owner, HttpRequest request, List batch) {
    this.owner = owner;
    this.request = request;
    this.batch = batch;
  }

  @Override
  public final void run() {
    HttpResponse response = request.send();
    // A failed request has statusCode -1, so it counts as neither success nor a server error.
    boolean success = response.statusCode >= 200 && response.statusCode < 300;
    boolean serviceUnavailable = response.statusCode >= 500;
    boolean timedOut = response.exception instanceof SocketTimeoutException;
    // Removal is posted to the scheduler thread, where the store is otherwise used.
    if (success || !(serviceUnavailable || timedOut)) {
      // server errors and timeouts keep the batch for a later attempt; anything else drops it
      owner.retryFuture = owner.scheduler.submit(new RemoveSentTask(owner, batch));
    }

    if (owner.listener != null) {
      owner.listener.onResponse(response);
    }

    // Cleared before the pending check, so scheduleSend does not see this send as still running.
    owner.sendFuture = null;

    if (owner.sendPending) {
      // more data may have been queued while the request was in flight
      owner.scheduleSend();
    }
  }
}
