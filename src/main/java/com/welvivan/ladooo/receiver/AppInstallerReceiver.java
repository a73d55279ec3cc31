/*
 * Reacts to package install and uninstall broadcasts for other apps. It takes the package name
 * from the intent data, logs a stats event and looks up a stored offer whose app store id matches.
 * A removal that is not part of an update deletes the matching offer from the database. A fresh
 * add passes a matching offer that is not yet install-updated to ServiceUtils. Remove and add
 * pairs sent for an update carry the replacing flag and are ignored.
 */
package com.welvivan.ladooo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.ladooo.db.LadoooDbService;
import com.welvivan.ladooo.utils.ServiceUtils;
import com.welvivan.ladooo.utils.StatsWrapper;
import com.welvivan.model.AppMessage;

import java.util.HashMap;

public class AppInstallerReceiver extends BroadcastReceiver implements PulsaFreeConstants {
    /**
     * Set at the start of every onReceive; both handlers read it for logEvent, so it must be
     * assigned before they run.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mContext = context;
        String packageId = getPackageIdFromIntent(intent);
        if (packageId == null) {
            return;
        }
        String action = intent.getAction();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // The removed action is compared ignoring case, while the added action below must match
        // exactly.
        if (action != null && action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED) && !replacing) {
            handlePackageRemoved(packageId);
        } else if (action != null && action.equals(Intent.ACTION_PACKAGE_ADDED) && !replacing) {
            handlePackageAdded(context, packageId);
        }
    }

    /**
     * Returns the text after the first colon of the data URI, so "package:com.example.app" gives
     * "com.example.app". Returns null when there is no data, no colon, or nothing after the colon
     * (for example "package:"), and onReceive then stops.
     */
    private String getPackageIdFromIntent(Intent intent) {
        String resolvedAppId = null;
        if (intent.getData() != null && intent.getData().toString().contains(":"))
            resolvedAppId = intent.getData().toString().split(":").length > 1 ? intent.getData().toString().split(":")[1].trim() : null;
        return resolvedAppId;
    }

    private void handlePackageRemoved(String packageId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", packageId);
        StatsWrapper.logEvent(mContext, "uninstall", params);
        AppMessage message = LadoooDbService.getDbService().getSelectedAppByAppStoreId(packageId);
        if (message != null) {
            // The params map is reused from the first event, so the click.uninstall event carries
            // the package name plus the offer's app id.
            params.put("appID", message.getAppId());
            params.put("packageName", packageId);
            StatsWrapper.logEvent(mContext, "click.uninstall",params);
            LadoooDbService.getDbService().removeOfferFromDb(message);
        }
    }

    private void handlePackageAdded(Context context, String packageId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", packageId);
        StatsWrapper.logEvent(mContext, "install", params);
        AppMessage message = LadoooDbService.getDbService().getSelectedAppByAppStoreId(packageId);
        // The install-updated flag keeps an offer that was already handled from being passed to
        // updateFailedApps again.
        if (message != null && !message.isInstallUpdated()) {
            System.out.println("#####Install is getting added to cache#####" + message.getId() + " " + message.getAppStoreId());
            ServiceUtils.getInstance().updateFailedApps(context, message);
        }
    }
}
