/*
 * Periodic job that tracks app usage and then sends at most one local notification per run. A
 * notification goes out when the current time falls shortly after one of a list of daily times,
 * given as "H" or "H:M" strings. The list comes from remote config, or from the bundled dates_list
 * array by default. A stamp stored in LadoooContext keeps the same slot from firing twice. The
 * notification is built from remote config and broadcast with the scheduled-receive action that
 * PushReceiver.onReceive routes to its receive handling.
 */
package com.welvivan.ladooo.receiver;

import android.content.Context;
import android.content.Intent;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.R;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.notification.NotificationModel;
import com.welvivan.ladooo.utils.EventHelper;
import com.mitazo.Genie;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class TimedNotificationReceiver extends PeriodicJobReceiver implements PulsaFreeConstants {

    @Override
    public void performPeriodicJob(Context context) {
        EventHelper.trackAppUsage(context);
        try {
            // getList is returned as Object and cast below, so the configured value must be a list
            // of strings.
            Object configValue = Genie.getInstance().getList("timed_notification", "timed_notification_dates", Arrays.asList(context.getResources().getStringArray(R.array.dates_list)));
            // The default of 3600000 ms gives each slot a one-hour window after its time.
            int expiryTime = Genie.getInstance().getIntegerValue("timed_notification", "expiry_time", 3600000);
            for (int i = 0; i < ((List<String>) configValue).size(); i++) {
                String date = ((List<String>) configValue).get(i);
                // "9:30" gives hour "9" and minute "30"; "18" gives hour "18" and minute "0".
                String hour = date.indexOf(":") != -1 ? date.split(":")[0] : date;
                String min = date.indexOf(":") != -1 ? date.split(":")[1] : "0";
                // Only the hour and minute are replaced, so the slot is today's date with the
                // current seconds. At 09:45:20, slot "9:30" becomes 09:30:20, giving a 900000 ms
                // difference that falls inside the one-hour window.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hour));
                calendar.set(Calendar.MINUTE, Integer.valueOf(min));
                // Positive only after the slot has passed; future slots and slots older than the
                // expiry are skipped.
                long diffTime = System.currentTimeMillis() - calendar.getTimeInMillis();
                // Calendar months start at zero, so slot "9:30" at index 2 on 5 March gives
                // "5~2~9~30~2"; the date and index keep stamps apart across days and entries.
                String tsString = String.format("%s~%s~%s~%s~%s", calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH), hour, min,i);
                if (diffTime > 0 && diffTime <= expiryTime) {
                    // Only the latest stamp is kept. It is replaced before display, so later runs
                    // inside the same window see a match and skip the slot.
                    if (LadoooContext.getInstance().getNotificationTimeStamp() == null || (LadoooContext.getInstance().getNotificationTimeStamp() != null && !LadoooContext.getInstance().getNotificationTimeStamp().equalsIgnoreCase(tsString))) {
                        LadoooContext.getInstance().setNotificationTimeStamp(tsString);
                        displayNotification(context, tsString);
                        // Stops after the first slot that fires, so overlapping windows never send
                        // two notifications in one run.
                        break;
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getIntentAction() {
        return "com.welvivan.ladooo.NOTIFICATION_BACKGROUND";
    }

    @Override
    public Class getReceiverClass() {
        return TimedNotificationReceiver.class;
    }

    @Override
    public long getJobInterval(Context context) {
        // With the default ten-minute interval and one-hour expiry, each slot gets about six runs
        // inside its window, and the stamp lets only the first one fire.
        return Genie.getInstance().getIntegerValue("timed_notification", "timed_notification_interval", 600000);
    }

    /**
     * Each field comes from the timed_notification_details config group; fields whose default is
     * null stay null unless configured.
     */
    private void displayNotification(Context context,String ts) {
        NotificationModel notificationModel = new NotificationModel();
        // The id reuses the stamp, for example "LD_5~2~9~30~2".
        notificationModel.setId("LD_" + ts);
        notificationModel.setAlert(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_alert", context.getString(R.string.notification_alert)));
        notificationModel.setHeader(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_title", context.getString(R.string.notification_title)));
        notificationModel.setType(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_type", null));
        notificationModel.setUri(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_url", "ladooo://offer"));
        notificationModel.setDialogType(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_dialogType", null));
        notificationModel.setRefresh(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_refresh", "1"));
        notificationModel.setMethod(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_method", "alert"));
        notificationModel.setImageUrl(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_imageUrl", null));
        notificationModel.setBtn1Icon(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_btn1Icon", null));
        notificationModel.setBtn1Uri(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_btn1Uri", null));
        notificationModel.setBtn1Text(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_btn1Text", null));
        notificationModel.setBtn2Icon(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_btn2Icon", null));
        notificationModel.setBtn2Uri(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_btn2Uri", null));
        notificationModel.setBtn2Text(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_btn2Text", null));
        notificationModel.setAppStoreId(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_appStoreId", null));
        notificationModel.setAppId(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_appId", null));
        notificationModel.setMaxTries(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_maxTries", null));
        notificationModel.setIntervalTime(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_intervalTime", null));
        notificationModel.setAdType(Genie.getInstance().getStringValue("timed_notification_details", "timed_notification_adType", null));

        Intent intent = new Intent();
        intent.setAction("com.ladooo.schedule.notification.RECEIVE");
        intent.setPackage(context.getPackageName());
        // The model goes as JSON under "data", and setPackage above keeps the broadcast inside
        // this app.
        intent.putExtra("data", new Gson().toJson(notificationModel));
        context.sendBroadcast(intent);
    }
}
