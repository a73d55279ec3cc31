package com.mitazo.base.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * Static facts about the app and the device it runs on.
 */
public class DeviceInfo {

    /** The launcher activity's fully-qualified class name, or null when the package has none. */
    public static String getMainActivityClassName(Context context, String packageName) {
        Intent launch = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        return launch == null || launch.getComponent() == null ? null : launch.getComponent().getClassName();
    }

    public static String getDisplayName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /** The meta-data of the manifest's application element, or null. */
    public static Bundle getApplicationMetadata(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getIconId(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getNetworkCarrier(Context context) {
        return telephony(context).getNetworkOperatorName();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The density bucket: "ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi" or "xxxhdpi". */
    public static String getScreenType(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    /** The device's account names that are e-mail addresses, or null when there are none. */
    public static List<String> getEmailAccounts(Context context) {
        List<String> emails = new ArrayList<>();
        try {
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
                    emails.add(account.name);
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return emails.isEmpty() ? null : emails;
    }

    /** The SIM's subscriber id; without the permission for it, its MCC+MNC prefix. Null without a SIM. */
    public static String getIMSIInfo(Context context) {
        String imsi;
        try {
            imsi = telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            imsi = telephony(context).getSimOperator();
        }
        return imsi == null || imsi.isEmpty() ? null : imsi;
    }

    /** The device language, e.g. "en". */
    public static String getDeviceLocale(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** The phone's IMEI where the app may read it, else the Android id. */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = telephony(context).getDeviceId();
        } catch (SecurityException e) {
            // no permission: the Android id stands in
        }
        return id == null || id.isEmpty() ? getAndroidId(context) : id;
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
