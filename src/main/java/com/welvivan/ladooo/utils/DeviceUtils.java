/*
 * Gathers device-level helpers: choosing the identifier for API calls, switching the app locale,
 * turning the SMS receiver component on or off, runtime permission checks and requests, opening
 * the app's settings screen, and picking an email account. Several read or write the LadoooContext
 * singleton (language, disclaimer and permission flags), and permission requests use request code
 * 122, so results arrive in the activity's onRequestPermissionsResult.
 */
package com.welvivan.ladooo.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.db.LadoooContext;
import com.welvivan.ladooo.dialogs.DialogFactory;
import com.welvivan.ladooo.receiver.LadoooSMSReceiver;
import com.welvivan.model.APIResponseMessage;
import com.mitazo.Genie;
import com.mitazo.base.device.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceUtils implements PulsaFreeConstants {
    /**
     * Returns the user identifier to use for API calls. If user has logged in then returns userId
     * else returns deviceId as identifier
     */
    public static String getIdentifier(Context context) {
        // Prefers the id from the persisted API response and copies it into the "userId"
        // preference when it changed, so later calls without a response still find it; then the
        // stored id, then the device id.
        String id;
        try {
            SharedPreferences preferences = context.getSharedPreferences("Pulsafree.prefs", Context.MODE_PRIVATE);
            APIResponseMessage msg = PulsaFreeUtils.loadAPIResponseMessage();
            if (msg != null && msg.userMessage != null) {
                id = msg.userMessage.id;
                if (id != null && !id.equals(preferences.getString("userId", null)))
                    preferences.edit().putString("userId", id).apply();
            } else if (preferences.getString("userId", null) != null) {
                id = preferences.getString("userId", null);
            } else
                id = DeviceInfo.getDeviceId(context);
        } catch (Exception e) {
            // Any failure reading preferences or the response falls back to the device id.
            id = DeviceInfo.getDeviceId(context);
        }

        return id;
    }

    public static void setLocale(Activity activity, String lang, boolean updateService) {
        Locale myLocale = new Locale(lang);
        // The default Locale and the activity's resource configuration are both changed, then the
        // choice is saved as the language preference; updateService also passes it to
        // ServiceUtils.
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        activity.getResources().updateConfiguration(config, null);
        LadoooContext.getInstance().setLangPrefs(lang);
        if (updateService)
            ServiceUtils.updateLocale(activity);
    }

    public static void enableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, LadoooSMSReceiver.class);

        PackageManager pm = context.getPackageManager();

        // DONT_KILL_APP changes the component state without stopping the app's process.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void disableReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, LadoooSMSReceiver.class);

        PackageManager pm = context.getPackageManager();

        // Mirror of enableReceiver: the receiver stays off until enabled again, and the setting
        // persists across restarts.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * True only when the Genie "app_status_permission" value (true by default) and the stored
     * dismissed flag are both true.
     */
    public static boolean hasPermission(Context context) {

        Boolean firebaseAppStatusPermission = Genie.getInstance().getBooleanValue("app_status_screen", "app_status_permission", Boolean.TRUE);
        Boolean disclaimerPermission = LadoooContext.getInstance().isPermissionDismissed();
        return firebaseAppStatusPermission && disclaimerPermission;
    }

    /**
     * Requests only the missing permissions among READ_PHONE_STATE and GET_ACCOUNTS and returns
     * false then, since the answer comes later; when both are already granted it records the
     * disclaimer as accepted and returns true.
     */
    public static boolean showPhoneStatePermission(Activity activity) {
        int hasPhoneStatePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        int hasAccountsPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS);
        boolean permissionAllowed = false;
        List<String> permissions = new ArrayList<>();
        if (hasPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (hasAccountsPermission != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.GET_ACCOUNTS);
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 122);
        } else {
            permissionAllowed = true;
            LadoooContext.getInstance().setDisclaimer(true);
        }

        return permissionAllowed;
    }

    /**
     * Below Android 6.0 permissions count as granted; from 6.0 a missing permission is requested
     * directly, or a denied dialog is shown when the system says a rationale should be shown, and
     * false is returned in both cases.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isPermissionGranted(Activity activity, String permission, String text) {
        boolean permissionAllowed = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionState = ContextCompat.checkSelfPermission(activity, permission);
            List<String> permissions = new ArrayList<>();
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
                if (!activity.shouldShowRequestPermissionRationale(permission)) {
                    ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 122);
                } else {
                    DialogFactory.getInstance().showPermissionDeniedDialog(activity, Manifest.permission.ACCESS_FINE_LOCATION, text);
                }
                permissionAllowed = false;
            }
        }
        return permissionAllowed;
    }

    /**
     * Opens the system details screen for this package in a new task that keeps no history and
     * stays out of recents.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    /**
     * Returns the first account DeviceInfo lists, or null when it lists none.
     */
    public static String getEmailAccount(Context context) {
        String email = null;
        List<String> accountList = DeviceInfo.getEmailAccounts(context);
        if (accountList != null && !accountList.isEmpty()) {
            email = accountList.get(0);
        }
        return email;
    }

}
