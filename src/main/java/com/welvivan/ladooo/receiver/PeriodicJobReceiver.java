package com.welvivan.ladooo.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welvivan.ladooo.services.BackgroundService;

public abstract class PeriodicJobReceiver extends BroadcastReceiver {

    /**
     * Handler method for the receiver
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
            stopBackgroundJobs(context);
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
            restartBackgroundJobs(context);
        } else if (intent.getAction().equals(getIntentAction())) {
            performPeriodicJob(context);
        } else if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            Intent serviceIntent = new Intent(context, BackgroundService.class);
            context.startService(serviceIntent);
        }
    }

    /**
     * API to be called, on battery low
     * @param context
     */
    public void stopBackgroundJobs(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent jobIntent = new Intent(context, getReceiverClass());
        jobIntent.setAction(getIntentAction());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, jobIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * API to be called, on battery return
     * @param context
     */
    public void restartBackgroundJobs(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent jobIntent = new Intent(context, getReceiverClass());
        jobIntent.setAction(getIntentAction());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, jobIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),
                getJobInterval(context), pendingIntent);
    }

    /**
     * The work done each time the periodic alarm fires
     * @param context
     */
    public abstract void performPeriodicJob(Context context);

    /**
     * The broadcast action that triggers the periodic job
     * @return
     */
    public abstract String getIntentAction();

    /**
     * The current class that extends this
     * @return
     */
    public abstract Class getReceiverClass();

    /**
     * The periodic interval
     * @param context
     * @return
     */
    public abstract long getJobInterval(Context context);
}
