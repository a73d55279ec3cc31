/*
 * Checks app usage on a background thread each time its periodic alarm fires. The thread calls
 * verifyAppUsage in a loop, sleeping a remotely configured time between calls, until one job
 * interval has passed since it started.
 */
package com.welvivan.ladooo.receiver;

import android.content.Context;

import com.welvivan.ladooo.db.LadoooUtils;
import com.mitazo.Genie;

public class AppUsageReceiver extends PeriodicJobReceiver {

    /**
     * Static, so a later receiver instance can see a thread started by an earlier broadcast; the
     * alive check below keeps at most one watcher running.
     */
    private static Thread usageThread;

    @Override
    public void performPeriodicJob(final Context context) {
        if (usageThread != null && usageThread.isAlive()) {
            return;
        }
        // Each run watches until the job's next alarm is due, and ends then or when interrupted.
        final long end = System.currentTimeMillis() + getJobInterval(context);
        usageThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(System.currentTimeMillis() < end) {
                    try {
                         LadoooUtils.getInstance().verifyAppUsage(context);
                        // With the defaults, a 15000 ms sleep inside a 60000 ms run gives about
                        // four checks before the next alarm.
                        Thread.sleep(Genie.getInstance().getIntegerValue("app_usage_details", "app_usage_thread_interval", 15000));
                    } catch (InterruptedException ex) {
                        return;
                    } catch (Exception ex) {
                        // Any other failure is printed and the loop keeps going until the end
                        // time.
                        ex.printStackTrace();
                    }
                }
            }
        });
        usageThread.start();
    }

    @Override
    public String getIntentAction() {
        return "com.welvivan.ladooo.APP_USAGE_BACKGROUND";
    }

    @Override
    public Class getReceiverClass() {
        return AppUsageReceiver.class;
    }

    @Override
    public long getJobInterval(Context context) {
        return Genie.getInstance().getIntegerValue("app_usage_details","app_usage_interval",60000);
    }
}
