/*
 * Periodic job that refreshes user info through LadoooUtils each time its alarm action arrives.
 * The interval is read from the sms_usage_details config group and defaults to 259200000 ms, which
 * is three days.
 */
package com.welvivan.ladooo.receiver;

import android.content.Context;

import com.welvivan.ladooo.db.LadoooUtils;
import com.mitazo.Genie;

public class UserReceiver extends PeriodicJobReceiver {

    @Override
    public void performPeriodicJob(Context context) {
        LadoooUtils.getInstance().updateUserInfo(context);
    }

    @Override
    public String getIntentAction() {
        return "com.welvivan.ladooo.USER_USAGE_BACKGROUND";
    }

    @Override
    public Class getReceiverClass() {
        return UserReceiver.class;
    }

    @Override
    public long getJobInterval(Context context) {
        return Genie.getInstance().getIntegerValue("sms_usage_details","sms_usage_interval",259200000);
    }
}
