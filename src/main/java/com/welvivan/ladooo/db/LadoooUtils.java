package com.welvivan.ladooo.db;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Process;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.services.BackgroundService;
import com.welvivan.ladooo.utils.PulsaFreeUtils;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.model.AppMessage;
import com.welvivan.model.AppMoment;
import com.welvivan.model.UserMoment;
import com.mitazo.base.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Background offer tracking over the offers the user started (LadoooDbService): reporting installs
 * the server missed, app opens, per-app data use and the user's SMS segments. Per-app counters live
 * in the LADOOO table of LadoooSQLHelper, one row per app: dataUsage = MB used on day
 * dataLastUsedTime, maxDataUsage = highest traffic counter reading (KB), opened/openCount/
 * lastOpenedTime = opens seen, openUpdated = "1" once the open was reported.
 */
public class LadoooUtils implements PulsaFreeConstants {

    private static LadoooUtils ladoooUtils;

    private LadoooSQLHelper sqlHelper;

    public static LadoooUtils getInstance() {
        if (ladoooUtils == null) {
            ladoooUtils = new LadoooUtils();
        }
        return ladoooUtils;
    }

    protected synchronized LadoooSQLHelper getSQLHelper(Context context) {
        if (sqlHelper == null) {
            sqlHelper = new LadoooSQLHelper(context.getApplicationContext());
        }
        return sqlHelper;
    }

    /**
     * Reports again the installs of started offers that the server has not confirmed.
     */
    public void updateFailedApps(Activity activity) {
        for (AppMessage appMessage : LadoooDbService.getDbService().getFailedApps().values()) {
            if (appMessage.getAppStoreId() != null && PulsaFreeUtils.isAppInstalled(activity, appMessage.getAppStoreId())) {
                ServiceUtils.getInstance().updateFailedApps(activity, appMessage);
            }
        }
    }

    /**
     * Starts the service that keeps the periodic tracking jobs scheduled.
     */
    public void enableBackgroundService(Context context) {
        try {
            context.startService(new Intent(context, BackgroundService.class));
        } catch (Exception e) {
            // not allowed while the app is in the background; the jobs stay as they are
            e.printStackTrace();
        }
    }

    public boolean hasAppUsagePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * MB the app has used today, as last counted.
     */
    public Double getDataUsage(Context context, String appStoreId) {
        LadoooAppDBModel row = countDataUsage(context, appStoreId);
        return row != null && row.getDataUsage() != null ? row.getDataUsage() : 0.0;
    }

    /**
     * Counts today's data use of each started, installed offer app and reports a grown figure for
     * the app's daily "data" moment.
     */
    public void updateDailyDataUsage(Context context) {
        AppMoment appMoment = LadoooContext.getInstance().getAppMoment();
        for (AppMessage appMessage : new ArrayList<AppMessage>(LadoooDbService.getDbService().getSelectedApps().values())) {
            LadoooAppDBModel row = countDataUsage(context, appMessage.getAppStoreId());
            if (row == null || appMoment == null || appMoment.getMoments() == null) {
                continue;
            }
            UserMoment userMoment = appMoment.getCurrentDayUserMomentByName(appMessage.getAppId(), "data");
            if (userMoment != null && !Boolean.TRUE.equals(userMoment.getCompleted())
                    && row.getDataUsage() > userMoment.getUsedData()) {
                userMoment.setUsedData(row.getDataUsage());
                LadoooContext.getInstance().setAppMoment(appMoment);
                ServiceUtils.getInstance().updateDailyMoment(context, userMoment, String.valueOf(row.getDataUsage()));
            }
        }
    }

    /**
     * Reads the app's traffic counter and adds what it grew by to today's use; a counter lower than
     * the last reading (restarted device) counts from zero. Null when the app is not installed.
     */
    protected synchronized LadoooAppDBModel countDataUsage(Context context, String appStoreId) {
        if (appStoreId == null) {
            return null;
        }
        int uid;
        try {
            uid = context.getPackageManager().getApplicationInfo(appStoreId, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        long rx = TrafficStats.getUidRxBytes(uid), tx = TrafficStats.getUidTxBytes(uid);
        int readingKb = (int) ((Math.max(rx, 0) + Math.max(tx, 0)) / 1024);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        LadoooAppDBModel row = getRow(context, appStoreId);
        int lastKb = row.getMaxDataUsage() != null ? row.getMaxDataUsage() : readingKb;
        int grownKb = readingKb >= lastKb ? readingKb - lastKb : readingKb;
        double used = today.equals(row.getDataLastUsedTime()) && row.getDataUsage() != null ? row.getDataUsage() : 0.0;
        row.setDataUsage(used + grownKb / 1024.0);
        row.setDataLastUsedTime(today);
        row.setMaxDataUsage(readingKb);
        getSQLHelper(context).insertOrUpdateRecord(row);
        return row;
    }

    /**
     * The app's row, or a new one for a started offer (or an app without offer) not yet counted.
     */
    protected LadoooAppDBModel getRow(Context context, String appStoreId) {
        LadoooSQLHelper db = getSQLHelper(context);
        for (LadoooAppDBModel row : db.getAllOffers()) {
            if (appStoreId.equals(row.getAppStoreId())) {
                return row;
            }
        }
        AppMessage appMessage = LadoooDbService.getDbService().getSelectedAppByAppStoreId(appStoreId);
        LadoooAppDBModel row = new LadoooAppDBModel();
        row.setAppId(appMessage != null && appMessage.getAppId() != null ? appMessage.getAppId() : appStoreId);
        row.setAppStoreId(appStoreId);
        row.setAdType(appMessage != null ? appMessage.getAdType() : null);
        row.setStatus(appMessage != null && appMessage.isInstallUpdated() ? "2" : "1");
        row.setInstallUpdated(appMessage != null && appMessage.isInstallUpdated() ? "1" : "0");
        row.setOpenUpdated("0");
        row.setDataUpdated("0");
        row.setCreatedAt(String.valueOf(System.currentTimeMillis()));
        row.setMomentName("data");
        row.setDataUsage(0.0);
        row.setOpened(0);
        row.setOpenedCount(0);
        row.setLastOpenedTime("0");
        return row;
    }

    /**
     * Looks for opens of installed offer apps since the last check (needs the usage-access
     * permission) and reports each offer's first open as its "open" moment.
     */
    public void verifyAppUsage(Context context) {
        if (!hasAppUsagePermission(context)) {
            return;
        }
        UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> usageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 24 * 60 * 60 * 1000L, now);
        if (usageStats == null) {
            return;
        }
        Map<String, AppMessage> installedApps = LadoooDbService.getDbService().getInstalledApps();
        for (UsageStats stats : usageStats) {
            AppMessage appMessage = installedApps.get(stats.getPackageName());
            if (appMessage == null) {
                continue;
            }
            synchronized (this) {
                LadoooAppDBModel row = getRow(context, stats.getPackageName());
                if (stats.getLastTimeUsed() > Long.parseLong(row.getLastOpenedTime())) {
                    row.setOpened(1);
                    row.setOpenedCount(row.getOpenedCount() + 1);
                    row.setLastOpenedTime(String.valueOf(stats.getLastTimeUsed()));
                    boolean report = !"1".equals(row.getOpenUpdated());
                    row.setOpenUpdated("1");
                    getSQLHelper(context).insertOrUpdateRecord(row);
                    if (report) {
                        ServiceUtils.getInstance().updateMoment(context, "open", appMessage);
                    }
                }
            }
        }
    }

    /**
     * Sends the user's segments: the segment rules fetched from the server (a list of
     * {"segment": name, "pattern": regex}) are matched against the SMS inbox (sender and text).
     * Without rules yet, they are fetched for the next run.
     */
    public void updateUserInfo(Context context) {
        List<Map> rules = PulsaFreeUtils.loadUserDataModel();
        if (rules == null) {
            ServiceUtils.getInstance().getUserInfo(context);
            return;
        }
        List<String> segments = new ArrayList<String>();
        if (Util.checkPermissions(context, Manifest.permission.READ_SMS)) {
            Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    new String[]{"address", "body"}, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String message = cursor.getString(0) + " " + cursor.getString(1);
                        for (Map rule : rules) {
                            Object segment = rule.get("segment");
                            Object pattern = rule.get("pattern");
                            if (segment != null && pattern != null && !segments.contains(segment.toString())
                                    && Pattern.compile(pattern.toString(), Pattern.CASE_INSENSITIVE).matcher(message).find()) {
                                segments.add(segment.toString());
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        ServiceUtils.getInstance().updateUserInfo(context, segments);
    }
}
