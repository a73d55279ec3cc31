/*
 * An unbound Android service. Each start command re-arms the background jobs of three receivers.
 * It re-arms a fourth, the timed notification receiver, only when a Genie flag allows. The
 * receivers are built once per service instance and reused on every start.
 */
package com.welvivan.ladooo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welvivan.ladooo.receiver.AppUsageReceiver;
import com.welvivan.ladooo.receiver.DataUsageReceiver;
import com.welvivan.ladooo.receiver.TimedNotificationReceiver;
import com.welvivan.ladooo.receiver.UserReceiver;
import com.mitazo.Genie;

public class BackgroundService extends Service {

    private DataUsageReceiver dataUsageReceiver;
    private AppUsageReceiver appUsageReceiver;
    private UserReceiver userReceiver;
    private TimedNotificationReceiver notificationReceiver;

    /**
     * Created in the constructor rather than in onStartCommand, so repeated starts reuse the same
     * four receiver objects.
     */
    public BackgroundService(){
        dataUsageReceiver = new DataUsageReceiver();
        appUsageReceiver = new AppUsageReceiver();
        userReceiver = new UserReceiver();
        notificationReceiver = new TimedNotificationReceiver();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        dataUsageReceiver.restartBackgroundJobs(getApplicationContext());
        appUsageReceiver.restartBackgroundJobs(getApplicationContext());
        userReceiver.restartBackgroundJobs(getApplicationContext());
        // The default TRUE means the notification jobs restart whenever the
        // timed_notification/enable_service value is unset.
        if(Genie.getInstance().getBooleanValue("timed_notification", "enable_service", Boolean.TRUE))
        {
            notificationReceiver.restartBackgroundJobs((getApplicationContext()));
        }
        // The superclass result is normally START_STICKY, so the system may recreate the service
        // and call this method again.
        return super.onStartCommand(intent, flags, startId);
    }
}
