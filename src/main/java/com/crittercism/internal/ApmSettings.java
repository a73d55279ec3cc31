/*
 * Holds the APM configuration: an executor, upload queues for sessions and metrics, allow and deny
 * lists of strings, and a Config. The public constructor ignores its trailing byte and delegates
 * to the private one, which copies both lists before storing them. SettingsBuilder is a plain
 * mutable holder whose lists start empty and whose stores start as in-memory queues.
 */
package com.crittercism.internal;

import android.support.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public final class ApmSettings {

  private final Executor executor;
  final UploadQueue<Session> sessionStore;
  final UploadQueue<Metric> transactionStore;

  private final List<String> whitelist;
  private final List<String> blacklist;

  final Config options;

  public ApmSettings(Executor executor, List<String> whitelist, List<String> blacklist,
      UploadQueue<Session> sessionStore, UploadQueue<Metric> transactionStore,
          Config options, byte unused) {
    // The byte argument is never read; it only gives this public signature a shape distinct from
    // the private constructor's.
    this(executor, whitelist, blacklist, sessionStore, transactionStore, options);
  }

  private ApmSettings(@NonNull Executor executor, @NonNull List<String> whitelist, @NonNull List<String> blacklist,
      @NonNull UploadQueue<Session> sessionStore, @NonNull UploadQueue<Metric> transactionStore,
          @NonNull Config options) {
    this.executor = executor;
    this.sessionStore = sessionStore;
    this.transactionStore = transactionStore;
    // Copying into a new LinkedList means later changes to the caller's list do not reach these
    // settings.
    this.whitelist = new LinkedList<String>(whitelist);
    // List.remove(Object) drops only the first null, so a list holding two nulls keeps one.
    this.whitelist.remove(null);
    this.blacklist = new LinkedList<String>(blacklist);
    this.blacklist.remove(null);
    this.options = options;
  }

  public static final class SettingsBuilder {
    public Config options;
    public List<String> whitelist = new LinkedList<String>();
    public List<String> blacklist = new LinkedList<String>();
    public UploadQueue<Session> sessionStore = new MemoryStore<Session>();
    public UploadQueue<Metric> transactionStore = new MemoryStore<Metric>();
    /**
     * Unlike the other fields, options and executor start out null.
     */
    public Executor executor;
  }
}
