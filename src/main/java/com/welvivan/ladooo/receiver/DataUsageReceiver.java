/*
 * Periodic job that refreshes the daily data usage record through LadoooUtils when its alarm
 * action arrives. The interval comes from remote config and defaults to 50000 ms.
 */
package com.welvivan.ladooo.receiver;

import android.content.Context;

import com.welvivan.ladooo.db.LadoooUtils;
import com.mitazo.Genie;

public class DataUsageReceiver extends PeriodicJobReceiver {

    @Override
    public void performPeriodicJob(Context context) {
        LadoooUtils.getInstance().updateDailyDataUsage(context);
    }

    @Override
    public String getIntentAction() {
        return "com.welvivan.ladooo.DATA_USAGE_BACKGROUND";
    }

    @Override
    public Class getReceiverClass() {
        return DataUsageReceiver.class;
    }

    @Override
    public long getJobInterval(Context context) {
        return Genie.getInstance().getIntegerValue("data_usage_details","data_usage_interval",50000);
    }
}
