/*
 * Singleton facade over the selected-apps map held in LadoooContext, keyed by app store id.
 * Queries read the live map through getSelectedApps and filter entries by their install, completed
 * and displayed flags. Changes go through insertOrUpdateOffer or setSelectedApps, which hand the
 * map back to LadoooContext so that it is saved. updateInstall and updateOpen take the server's
 * copy of an offer from an API response, mark it and store it.
 */
package com.welvivan.ladooo.db;

import com.welvivan.ladooo.PulsaFreeConstants;
import com.welvivan.model.APIResponseMessage;
import com.welvivan.model.AppMessage;

import java.util.HashMap;
import java.util.Map;

public class LadoooDbService implements PulsaFreeConstants {

    protected static LadoooDbService dbService;

    public static LadoooDbService getDbService() {
        // Created lazily, and the service holds no state of its own; all data lives in
        // LadoooContext.
        if (dbService == null) {
            dbService = new LadoooDbService();
        }
        return dbService;
    }

    public void removeOfferFromDb(AppMessage appMessage) {
        Map<String, AppMessage> selectedApps = getSelectedApps();
        // Removing from the live map already changes the context, and passing the map back through
        // setSelectedApps is what schedules the save. A missing key still saves the unchanged map.
        if (selectedApps.containsKey(appMessage.getAppStoreId())) {
            selectedApps.remove(appMessage.getAppStoreId());
        }
        setSelectedApps(selectedApps);
    }

    public Map<String, AppMessage> getSelectedApps() {
        return LadoooContext.getInstance().getSelectedApps();
    }

    public Map<String, AppMessage> getFailedApps() {
        Map<String, AppMessage> selectedApps = getSelectedApps();
        Map<String, AppMessage> failedApps = new HashMap<String, AppMessage>();
        for (Map.Entry<String, AppMessage> appMessage : selectedApps.entrySet()) {
            AppMessage message = appMessage.getValue();
            // Failed means the install has not been reported and the offer is not completed. An
            // entry that is both installed and completed lands neither here nor in
            // getInstalledApps.
            if (!message.isInstallUpdated() && !message.isCompleted()) {
                failedApps.put(appMessage.getKey(), message);
            }
        }
        return failedApps;
    }

    public Map<String, AppMessage> getInstalledApps() {
        Map<String, AppMessage> installedApps = new HashMap<String, AppMessage>();
        for (Map.Entry<String, AppMessage> appMessage : getSelectedApps().entrySet()) {
            AppMessage message = appMessage.getValue();
            if (message.isInstallUpdated() && !message.isCompleted()) {
                installedApps.put(appMessage.getKey(), message);
            }
        }
        return installedApps;
    }

    public void setSelectedApps(Map<String, AppMessage> selectedApps) {
        LadoooContext.getInstance().setSelectedApps(selectedApps);
    }


    public AppMessage getSelectedAppByAppStoreId(String appStoreId) {
        Map<String, AppMessage> selectedApps = getSelectedApps();
        // Returns null both for an absent key and for a key stored with a null value.
        if (selectedApps.containsKey(appStoreId)) {
            return selectedApps.get(appStoreId);
        }
        return null;
    }

    public AppMessage getDisplayedApp() {

        // Returns the first displayed entry in the map's iteration order, so when several entries
        // are displayed, that order decides which one comes back.
        for (Map.Entry<String, AppMessage> pairs : getSelectedApps().entrySet()) {
            AppMessage message = pairs.getValue();
            if (message.isDisplayed()) {
                return message;
            }
        }

        return null;
    }

    public AppMessage insertOrUpdateOffer(AppMessage appMessage) {
        Map<String, AppMessage> selectedApps = getSelectedApps();
        // An existing entry with the same app store id is replaced, so each store id holds at most
        // one offer.
        selectedApps.put(appMessage.getAppStoreId(), appMessage);
        setSelectedApps(selectedApps);
        return appMessage;
    }

    public AppMessage updateInstall(APIResponseMessage message, AppMessage appMessage) {
        // Looks the offer up by getId in the response but stores it under getAppStoreId through
        // insertOrUpdateOffer. When any check fails, the argument is returned as is and nothing is
        // saved.
        if (message != null && message.getUserMessage() != null && message.getUserMessage().getAppMap().containsKey(appMessage.getId())) {
            appMessage = message.getUserMessage().getAppMap().get(appMessage.getId());
            appMessage.setInstallUpdated(Boolean.TRUE);
            appMessage = insertOrUpdateOffer(appMessage);
        }
        return appMessage;
    }

    public AppMessage updateOpen(APIResponseMessage message, AppMessage appMessage) {
        if (message != null && message.getUserMessage() != null && message.getUserMessage().getAppMap().containsKey(appMessage.getId())) {
            appMessage = message.getUserMessage().getAppMap().get(appMessage.getId());
            // Same flow as updateInstall, but it sets the open flag; on a match the returned
            // object is the response's copy, not the one passed in.
            appMessage.setOpenUpdated(Boolean.TRUE);
            appMessage = insertOrUpdateOffer(appMessage);
        }
        return appMessage;
    }

}
