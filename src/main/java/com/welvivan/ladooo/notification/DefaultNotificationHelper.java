package com.welvivan.ladooo.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.activity.PushDialogActivity;
import com.welvivan.ladooo.db.LadoooContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Push handling: reads the push payload, keeps it in the inbox with its unread count, shows it as
 * its method says, and turns a tapped push or a ladooo:// link into the intent of its screen.
 */
public class DefaultNotificationHelper {

    private static DefaultNotificationHelper helper;

    public static DefaultNotificationHelper getHelper() {
        if (helper == null) {
            helper = new DefaultNotificationHelper();
        }
        return helper;
    }

    /**
     * The model in the push's "data" extra (JSON), stamped with the time it arrived; null when the
     * push carries none.
     */
    public NotificationModel getNotificationModel(Context context, Intent intent) {
        String data = intent.getStringExtra("data");
        if (data == null || data.isEmpty()) {
            return null;
        }
        NotificationModel notificationModel = new Gson().fromJson(data, NotificationModel.class);
        if (notificationModel != null && notificationModel.getTimeStamp() == null) {
            notificationModel.setTimeStamp(String.valueOf(System.currentTimeMillis()));
        }
        return notificationModel;
    }

    /**
     * Stores a received push in the inbox (once per id), counts it unread, tells open screens the new count and,
     * for method "alert", shows it in the status bar (unless the push SDK does).
     */
    public void storeAndShowNotification(Context context, Intent intent, NotificationModel notificationModel) {
        if (notificationModel == null) {
            return;
        }
        LadoooContext ladoooContext = LadoooContext.getInstance();
        List<NotificationModel> notifications = ladoooContext.getNotificationAlert();
        if (notifications == null) {
            notifications = new ArrayList<NotificationModel>();
        }
        for (NotificationModel kept : notifications) {
            if (notificationModel.getId() != null && notificationModel.getId().equals(kept.getId())) {
                return; // a push with an action comes again through CustomPushReceiver
            }
        }
        notifications.add(notificationModel);
        ladoooContext.setNotificationAlert(notifications);
        int count = ladoooContext.getNotificationCount() + 1;
        ladoooContext.setNotificationCount(count);
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("ladooo.BACKGROUND_NOTIFICATION").putExtra("count", count));

        if (!"silent".equalsIgnoreCase(notificationModel.getMethod()) && !"source".equals(notificationModel.getSource())) {
            showNotification(context, intent, notificationModel);
        }
    }

    /**
     * A push of a non-default type opens at once as the notification dialog.
     */
    public void showNotificationDialog(Context context, NotificationModel notificationModel) {
        LadoooContext.getInstance().setNotificationModel(notificationModel);
        Intent dialogIntent = new Intent(context, PushDialogActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }

    /**
     * The screen a tapped push opens; with refresh "1" that screen starts afresh.
     */
    public Intent handleRefresh(Context context, NotificationModel notificationModel) {
        Intent intent = openPush(context, notificationModel, null);
        if ("1".equals(notificationModel.getRefresh())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        return intent;
    }

    /**
     * The intent of the push's uri (the wall when it has none), carrying the model as extra
     * "notificationModel". openMethod is the action the opening screen was started with.
     */
    public Intent openPush(Context context, NotificationModel notificationModel, String openMethod) {
        String uri = notificationModel.getUri();
        Intent intent = getIntent(context, uri == null || uri.isEmpty() ? "ladooo://offer" : uri);
        intent.putExtra("notificationModel", notificationModel);
        return intent;
    }

    /**
     * Resolves a link to the screen that handles it: ladooo://host links go to this app's screen
     * for that host (its query parameters become extras, the whole link is extra "uri"); other
     * links open in whatever app views them.
     */
    public Intent getIntent(Context context, String uri) {
        Uri link = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        if ("ladooo".equalsIgnoreCase(link.getScheme())) {
            intent.setPackage(context.getPackageName());
            intent.putExtra("uri", uri);
            for (String name : link.getQueryParameterNames()) {
                intent.putExtra(name, link.getQueryParameter(name));
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Status-bar notification; tapping or dismissing it broadcasts the push open/delete actions
     * with the push's extras.
     */
    protected void showNotification(Context context, Intent intent, NotificationModel notificationModel) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        int requestCode = notificationModel.getId() != null ? notificationModel.getId().hashCode() : 0;
        Intent openIntent = new Intent("com.mitazo.push.intent.OPEN").setPackage(context.getPackageName());
        Intent deleteIntent = new Intent("com.mitazo.push.intent.DELETE").setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            openIntent.putExtras(intent.getExtras());
            deleteIntent.putExtras(intent.getExtras());
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("ladooo",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "ladooo");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notificationModel.getHeader() != null ? notificationModel.getHeader() : context.getString(R.string.app_name))
                .setContentText(notificationModel.getAlert())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, requestCode, openIntent, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, requestCode + 1, deleteIntent, flags));
        notificationManager.notify(requestCode, builder.build());
    }
}
