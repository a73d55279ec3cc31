package com.crittercism.internal;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Schedules uploads of queued data.
 */
public final class UploadScheduler implements UploadQueue.QueueListener {

  /**
   * Runs scheduling, batch building and store removals; network I/O runs on executor instead.
   */
  final ScheduledExecutorService scheduler;
  public ResponseCallback listener;
  public volatile Future sendFuture;
  public volatile Future retryFuture;
  public volatile ScheduledFuture scheduledFuture;
  private boolean sendingEnabled = false;
  private boolean paused = true;
  private long pausedAt = 0;
  private String name;
  UploadQueue store;
  private final ExecutorService executor;
  private RequestFactory requestFactory;
  private RequestConfig config;
  private long intervalMillis;
  /**
   * Set when the queue reports new data and cleared when a batch is taken, so a send can be
   * retried after the current one ends.
   */
  volatile boolean sendPending = false;
  public boolean mobileAllowed = true;
  public ConnectivityManager connectivityManager;
  public Object monitor;



  /**
   * Interval and enabled state come from settings and follow later changes of the two keys through
   * a SettingsListener.
   */
  public UploadScheduler(RequestConfig config, ScheduledExecutorService scheduler,
      ExecutorService executor, UploadQueue store, RequestFactory requestFactory, String name,
      Config settings, Config.BoolKey boolKey, Config.LongKey longKey) {
    this.config = config;
    this.scheduler = scheduler;
    this.executor = executor;
    this.store = store;
    this.requestFactory = requestFactory;
    // Registering as listener makes new queued data trigger scheduleSend.
    this.store.setListener(this);
    this.intervalMillis = settings.getLong(longKey);
    this.sendingEnabled = settings.getBoolean(boolKey);
    this.name = name;
    SettingsListener listener = new SettingsListener(boolKey, longKey);
    settings.changeListeners.add(listener);
  }

  /**
   * Instances of this interface are notified of new HTTP responses.
   */
  public static interface ResponseCallback {

    void onResponse(HttpResponse response);
  }

  /**
   * Called by the {@link UploadQueue}.
   */
  @Override
  public final void onDataReady() {
    sendPending = true;
    scheduleSend();
  }

  /**
   * Schedule sending data if enabled and there's no send task scheduled already.
   * @return a future encapsulating the sending task.
   */
  public final synchronized Future scheduleSend() {
    // At most one scheduled task and one send in flight exist at a time; a null future counts as
    // finished.
    boolean alreadyScheduled = !isFinished(scheduledFuture);
    boolean alreadySending = !isFinished(sendFuture);

    if (sendingEnabled && !paused && !alreadyScheduled && !alreadySending) {
      long delay = computeDelay();
      ScheduleTask task = new ScheduleTask(this);
      try {
        scheduledFuture = scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
      } catch (RejectedExecutionException e) {
        Logger.error("Unable to schedule sending data", e);
      }
      // Can return a future that is already done if scheduling was rejected.
      return scheduledFuture;
    }
    return null;
  }

  /**
   * Sends a batch of data. Almost everything here runs on the scheduler's thread, except the I/O.
   */
  final synchronized void sendBatch() {
    // Recorded before the paused check, so the next delay is counted from this attempt even if
    // nothing is sent.
    pausedAt = System.currentTimeMillis();
    if (paused) {
      return;
    }

    // without a connectivity manager the network is assumed to be available
    boolean isNetworkAvailable = true;
    if (connectivityManager != null) {
      NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
      if (netInfo != null) {
        boolean isWifi = netInfo.getType() == ConnectivityManager.TYPE_WIFI;
        // While not on Wi-Fi, sending happens only when mobileAllowed is true.
        isNetworkAvailable = netInfo.isConnected() && (mobileAllowed || isWifi);
      } else {
        isNetworkAvailable = false;
      }
    }

    if (isNetworkAvailable) {
      // Cleared only once the network is available, so onAvailable can trigger a send later, and
      // before the batch is taken, so data queued meanwhile keeps it set.
      sendPending = false;
      List<QueuedItem> batch = store.nextBatch();
      // An empty batch sends nothing and schedules no follow-up.
      if (batch.size() != 0) {
        HttpRequest request;

        try {
          request = requestFactory.buildRequest(config, batch);
        } catch (IOException e) {
          // the request could not be built, so the items of the batch are dropped
          for (QueuedItem qi : batch) {
            store.remove(qi.getId());
          }
          return;
        }

        // The send runs on executor so the request does not block the scheduler thread.
        sendFuture = executor.submit(new SendBatchTask(this, request, batch));
      }
    }
  }

  /**
   * Set the delay between sendBatch operations
   */
  public final synchronized void setInterval(long interval, TimeUnit unit) {
    intervalMillis = unit.toMillis(interval);
  }

  public final synchronized void setPaused(boolean p) {
    if (paused != p) {
      paused = p;
      if (!paused) {
        // Resuming restarts the interval, so the first send after resume waits a full interval.
        pausedAt = System.currentTimeMillis();
        scheduleSend();
      }
    }
  }

  /**
   * Disabling does not cancel a task already scheduled or a send in flight.
   */
  final synchronized void setEnabled(boolean e) {
    if (sendingEnabled != e) {
      sendingEnabled = e;
      if (sendingEnabled) {
        scheduleSend();
      }
    }
  }

  /**
   * Computes the delay till next send. This is counted from the last send attempt or resume.
   */
  private synchronized long computeDelay() {
    // Example: intervalMillis 10000 and last attempt 4000 ms ago gives 6000; 12000 ms ago gives 0.
    // A clock that went backwards gives the full interval.
    long delay = intervalMillis;

    long interval =  System.currentTimeMillis() - pausedAt;
    if (interval > 0) {
      delay = intervalMillis - interval;
      if (delay < 0) {
        delay = 0;
      }
    }

    return delay;
  }

  private static boolean isFinished(@Nullable Future future) {
    return future == null || future.isDone();
  }


  @Override
  public final String toString() {
    return this.name;
  }

  final class SettingsListener implements Config.ChangeListener {

    private Config.BoolKey boolKey;
    private Config.LongKey longKey;

    public SettingsListener(Config.BoolKey boolKey, Config.LongKey longKey) {
      this.boolKey = boolKey;
      this.longKey = longKey;
    }

    @Override
    public final void onSettingChanged(Config config, String key) {
      if (boolKey.getKey().equals(key)) {
        boolean value = config.getBoolean(boolKey);
        setEnabled(value);
      } else if (longKey.getKey().equals(key)) {
        long value = config.getLong(longKey);
        setInterval(value, TimeUnit.MILLISECONDS);
      }
    }
  }

}
