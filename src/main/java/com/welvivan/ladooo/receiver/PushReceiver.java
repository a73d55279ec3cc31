/*
 * Adds app handling on top of the push library receiver's receive, dismiss and open callbacks.
 * onReceive routes by action. Scheduled local notifications and the Google cloud messaging receive
 * action run the library's receive handling and then handlePushReceived. Delete and open actions
 * go to onPushDismiss and onPushOpen. Opening tracks the open and starts the activity that
 * handleRefresh picks. Other actions are ignored, since onReceive does not call super.
 */
package com.welvivan.ladooo.receiver;

import android.content.Context;
import android.content.Intent;

import com.welvivan.ladooo.notification.DefaultNotificationHelper;
import com.welvivan.ladooo.notification.NotificationModel;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.mitazo.notif.GenieReceiver;
import com.mitazo.notif.NotifModule;

import java.util.HashMap;
import java.util.Map;

public class PushReceiver extends GenieReceiver {

    /**
     * Call-back triggered when notification is dismissed
     * @param context
     * @param intent
     */
    @Override
    protected void onPushDismiss(final Context context, final Intent intent) {
        // Runs the library's own dismiss handling before the app logs the event.
        super.onPushDismiss(context, intent);
        final NotificationModel notificationModel = DefaultNotificationHelper.getHelper().getNotificationModel(context, intent);
        // Nothing is logged when no model can be built from the intent.
        if (notificationModel != null) {
            Map<String, String> params = new HashMap<>();
            params.put("id", notificationModel.getId());
            params.put("userId", PulsaFreeUtils.getUserId());
            StatsWrapper.logEvent(context, "push.dismissed", params);
        }
    }

    /**
     * Call-back triggered when notification is opened
     * @param context
     * @param intent
     */
    @Override
    protected void onPushOpen(Context context, Intent intent) {
        NotifModule.getInstance().trackPushOpened(intent);
        final NotificationModel notificationModel = DefaultNotificationHelper.getHelper().getNotificationModel(context, intent);
        // handleRefresh must return an intent, since flags are added to it directly.
        Intent refreshIntent = DefaultNotificationHelper.getHelper().handleRefresh(context, notificationModel);
        // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TOP brings an
        // existing instance forward and finishes the activities above it.
        refreshIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        refreshIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(refreshIntent);
    }

    /**
     * Call-back triggered when notification is received
     * @param context
     * @param intent
     */
    @Override
    protected void onPushReceive(final Context context, final Intent intent) {
        // Same sequence as the receive branch in onReceive: library handling first, then the app's
        // store, show and log step.
        super.onPushReceive(context, intent);
        handlePushReceived(context, intent);
    }

    /**
     * Routes push broadcasts to the receive, dismiss or open handling by action
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // equalsIgnoreCase is called on the constants, so a null action matches no branch and the
        // broadcast is ignored.
        if ("com.ladooo.schedule.notification.RECEIVE".equalsIgnoreCase(action) || "com.google.android.c2dm.intent.RECEIVE".equalsIgnoreCase(action)) {
            // Calls the superclass method rather than this class's override, so handlePushReceived
            // runs once per broadcast, not twice.
            super.onPushReceive(context, intent);
            handlePushReceived(context, intent);
        } else if ("com.mitazo.push.intent.DELETE".equalsIgnoreCase(action)) {
            onPushDismiss(context, intent);
        } else if ("com.mitazo.push.intent.OPEN".equalsIgnoreCase(action)) {
            onPushOpen(context, intent);
        }
    }

    /**
     * Trigger multiple action on push notification receive
     * @param context
     * @param intent
     */
    private void handlePushReceived(final Context context, final Intent intent) {
        final NotificationModel notificationModel = DefaultNotificationHelper.getHelper().getNotificationModel(context, intent);
        // Store-and-show gets the model whether or not it is null; only the stats event below is
        // guarded.
        DefaultNotificationHelper.getHelper().storeAndShowNotification(context, intent, notificationModel);
        if (notificationModel != null) {
            Map<String, String> params = new HashMap<>();
            params.put("id", notificationModel.getId());
            params.put("userId", PulsaFreeUtils.getUserId());
            StatsWrapper.logEvent(context, "push.received", params);
        }
    }
}
