/*
 * Receives push-related broadcasts and routes them by action: an incoming push message, the
 * dismissal of a posted notification, or a tap on it. The dismiss and open actions are the ones
 * NotifUtils attaches to each notification it posts, carrying the original extras, so each handler
 * re-parses the same "data" extra through NotifModule. Subclasses can override the three protected
 * handlers and getActivity to change what is posted, tracked or launched.
 */
package com.mitazo.notif;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;

public class GenieReceiver  extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        // Actions are compared ignoring case; any other action is ignored.
        if ("com.google.android.c2dm.intent.RECEIVE".equalsIgnoreCase(action)){
            onPushReceive(context,intent);
        }else if ("com.mitazo.push.intent.DELETE".equalsIgnoreCase(action)){
            onPushDismiss(context,intent);

        }else if ("com.mitazo.push.intent.OPEN".equalsIgnoreCase(action)){
            onPushOpen(context,intent);
        }
    }

    /**
     * Override this method if you want to change the default behaviour of building the notification on the device
     * @param context
     * @param intent
     */
    protected void onPushReceive( Context context, Intent intent) {
        NotifModule notifModule=NotifModule.getInstance();
        GenieNotification notification= notifModule.processNotification(intent);
        // Continues only when the "data" extra parsed and the payload names a method.
        if(notification!=null&&(notification==null||notification.getMethod()!=null)) {

            String key=notification.getAction();
            // When the payload names an action, a copy of the extras is rebroadcast under that
            // action, limited to this app's package; extras are non-null here because parsing
            // succeeded.
            if(key!=null) {
                Bundle existingg = intent.getExtras();
                Intent intentAction = new Intent();
                intentAction.putExtras(existingg);
                intentAction.setAction(key);
                intentAction.setPackage(context.getPackageName());
                context.sendBroadcast(intentAction);
            }
            // Only an ordered delivery can be aborted, and only payloads whose source field equals
            // "source" are tracked and shown; aborting stops lower-priority receivers from
            // handling the message, then this receiver posts the notification itself.
            if (isOrderedBroadcast()) {
                if("source".equals(notification.getSource())) {

                    notifModule.trackPushReceived(intent);
                    setResultCode(Activity.RESULT_CANCELED);
                    abortBroadcast();
                    notifModule.buildNotification(context, intent, notification);
                }
            }
        }
    }

    /**
     * Override this method if you don't want to track notifications dismissed on the device
     * @param context
     * @param intent
     */
    protected void onPushDismiss(  Context context, Intent intent) {
        NotifModule notifModule=NotifModule.getInstance();
        notifModule.trackPushDismissed(intent);

    }

    /**
     * Override this method if you want to change the default behaviour of opening the notification action on the device
     * @param context
     * @param intent
     */
    protected void onPushOpen(  Context context, Intent intent) {
        NotifModule notifModule=NotifModule.getInstance();
        // The open is tracked before parsing, so it is recorded with id "0" even when the payload
        // cannot be used.
        notifModule.trackPushOpened(intent);
        GenieNotification notif= notifModule.processNotification(intent);
        if(notif!=null&&(notif==null||notif.getMethod()!=null)) {
            Class<? extends Activity> cl= getActivity(context,intent);

            Intent activityIntent=null;


            // A non-empty uri wins over the launcher activity; an empty uri, the default when
            // absent, falls through to the launch class.
            if (notif.getUri() != null&& !notif.getUri().isEmpty()) {

                Uri uri=Uri.parse(notif.getUri());
                activityIntent=new Intent(Intent.ACTION_VIEW, uri);
            } else if (cl != null) {
                activityIntent = new Intent(context, cl);
            }
            if(activityIntent!=null) {
                activityIntent.putExtras(intent.getExtras());
                // On API 16 and later with a known launch class, the activity starts on top of its
                // parent stack; otherwise the new-task flag is needed because a receiver context
                // has no task of its own.
                if (cl != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivities(context,cl,activityIntent);
                } else {
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(activityIntent);
                }
            }
        }

    }
    /**
     * Override this method if you want to change default behaviour of click notification action on device
     * @param context
     * @param intent
     */
    protected Class<? extends Activity> getActivity(  Context context,   Intent intent) {
        // Resolves the class named by the package's launch intent; returns null when there is none
        // or the class cannot be loaded, which leaves onPushOpen with only the uri route.
        Class<? extends Activity> cl = null;
        String packageName = context.getPackageName();
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if(i!=null)
        {

            ComponentName componentName=i.getComponent();
            String className= componentName.getClassName();

            try {
                cl =(Class<? extends Activity>) Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }


        return cl;
    }

    private void startActivities(Context context,Class<? extends Activity> mainActivityClass,  Intent addIntent) {
        // If building the back stack fails, only the launch activity is started, without the push
        // extras.
        try {

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(mainActivityClass);
            stackBuilder.addNextIntent(addIntent);
            stackBuilder.startActivities();
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(context,mainActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
