/*
 * STAND-IN: the public facade of the Crittercism SDK isn't in this tree. It starts
 * the pieces of com.crittercism.internal and hands the app's calls on to them.
 */
package com.crittercism.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.crittercism.internal.AppInfo;
import com.crittercism.internal.AppStartTransactionTask;
import com.crittercism.internal.Config;
import com.crittercism.internal.RequestConfig;
import com.crittercism.internal.HandledException;
import com.crittercism.internal.IdleAppLoadHandler;
import com.crittercism.internal.JsonRequestFactory;
import com.crittercism.internal.MemoryStore;
import com.crittercism.internal.UploadQueue;
import com.crittercism.internal.Metric;
import com.crittercism.internal.NetworkChangeCallback;
import com.crittercism.internal.QueuedItem;
import com.crittercism.internal.TransactionManager;
import com.crittercism.internal.UploadScheduler;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class Crittercism {

    private static Context application;
    private static volatile RequestConfig config;
    private static volatile UploadQueue<QueuedItem> handledExceptions;

    /**
     * Starts the SDK, once per application (later calls, one per activity
     * start, are ignored): uploads of handled exceptions and of transactions, and the "App Load"
     * transaction, which ends when the main thread first idles.
     */
    public static synchronized void initialize(Context context, String appId) {
        Context app = context.getApplicationContext();
        if (app == application) {
            return;
        }
        application = app;
        Config settings = new Config();
        RequestConfig requestConfig = new RequestConfig(appId, new AppInfo(app, new AppOptions(null, false)).versionName);
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        ExecutorService network = Executors.newSingleThreadExecutor();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        MemoryStore<QueuedItem> exceptions = new MemoryStore<QueuedItem>();
        startUploads(new UploadScheduler(requestConfig, scheduler, network, exceptions,
                new JsonRequestFactory("exceptions", "exceptions"), "exceptions", settings,
                Config.HANDLED_EXCEPTIONS_ENABLED, Config.HANDLED_EXCEPTION_INTERVAL), connectivity);
        MemoryStore<Metric> metrics = new MemoryStore<Metric>();
        startUploads(new UploadScheduler(requestConfig, scheduler, network, metrics,
                new JsonRequestFactory("transactions", "transactions"), "transactions", settings,
                Config.TRANSACTIONS_ENABLED, Config.TRANSACTION_INTERVAL), connectivity);

        TransactionManager transactions = new TransactionManager(scheduler, settings, metrics);
        scheduler.submit(new AppStartTransactionTask(transactions, new Date()));
        final IdleAppLoadHandler appLoaded = new IdleAppLoadHandler(transactions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(appLoaded);
            }
        });
        config = requestConfig;
        handledExceptions = exceptions;
    }

    private static void startUploads(UploadScheduler uploads, ConnectivityManager connectivity) {
        uploads.connectivityManager = connectivity;
        if (Build.VERSION.SDK_INT >= 21) {
            connectivity.registerNetworkCallback(new NetworkRequest.Builder().build(), new NetworkChangeCallback(uploads));
        }
        uploads.setPaused(false);
    }

    /** Sets the user name sent with later uploads; ignored before the SDK is started. */
    public static void setUsername(String username) {
        RequestConfig current = config;
        if (current != null) {
            current.username = username;
        }
    }

    /** Queues a handled exception for upload; ignored before the SDK is started. */
    public static void logHandledException(Throwable exception) {
        UploadQueue<QueuedItem> queue = handledExceptions;
        if (queue != null) {
            queue.add(new HandledException(exception));
        }
    }
}
