/*
 * Turns a custom push broadcast into a notification model, stores and shows it, and logs a
 * push.received event with the notification id and user id. Any type other than "default" also
 * opens a dialog.
 */
package com.welvivan.ladooo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvivan.ladooo.notification.DefaultNotificationHelper;
import com.welvivan.ladooo.notification.NotificationModel;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.StatsWrapper;

import java.util.HashMap;
import java.util.Map;

public class CustomPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final NotificationModel notificationModel = DefaultNotificationHelper.getHelper().getNotificationModel(context, intent);
        DefaultNotificationHelper.getHelper().storeAndShowNotification(context, intent, notificationModel);
        Map<String, String> params = new HashMap<>();
        params.put("id", notificationModel.getId());
        params.put("userId", PulsaFreeUtils.getUserId());
        StatsWrapper.logEvent(context, "push.received", params);
        // The model and its type are dereferenced directly, so getNotificationModel must return a
        // model with a type set.
        if (!notificationModel.getType().equals("default")) {
            DefaultNotificationHelper.getHelper().showNotificationDialog(context, notificationModel);
        }
    }
}
