/*
 * Holds the logic behind the public Genie entry point. It stores the package name and keys in
 * GenieDb and, while the stored user is not valid, fetches the advertising id on a background
 * thread; onResponse then finishes setup. Metadata and events are sent once the user is valid and
 * queued in GenieDb before that. The A/B getters fall back to the caller's default on any miss or
 * exception. initialize must run first, because onMainActivityStarted reads the package name it
 * stores.
 */
package com.mitazo;

import android.content.Context;
import android.content.Intent;

import com.mitazo.ab.Experiment;
import com.mitazo.ab.ExperimentHelper;
import com.mitazo.base.ads.Ad;
import com.mitazo.base.ads.AdInfo;
import com.mitazo.base.api.BackendCommunicator;
import com.mitazo.base.db.GenieDb;
import com.mitazo.base.device.Device;
import com.mitazo.base.device.DeviceInfo;
import com.mitazo.notif.gcm.RegistrationIntentService;

import java.util.List;
import java.util.Map;

public class GenieModule implements AdInfo.AdIdCallback {

    /**
     * The helper reads the A/B model from GenieDb on every lookup, so values stored later are seen
     * without rebuilding it.
     */
    private ExperimentHelper helper = ExperimentHelper.getHelper();
    private BackendCommunicator backendCommunicator;
    private GenieDb genieDb;

    protected GenieModule(){
        this.backendCommunicator = BackendCommunicator.getInstance();
        this.genieDb = this.backendCommunicator.getGenieDb();
    }

    protected void initialize(Context context, String apiKey, String secretKey) {
        genieDb.setPackageName(context.getPackageName());
        genieDb.setApiKey(apiKey);
        genieDb.setSecretKey(secretKey);

        initialize(context);
    }
    protected void initialize(Context context) {
        // A valid user skips the ad id fetch, so onResponse and push registration run only while
        // the user is not yet valid.
        if (!genieDb.isValidUser()) {
            AdInfo adInfo = new AdInfo(context);
            adInfo.getAndroidAdId(this);
        }
    }

    protected void onMainActivityStarted(Context context, String activityClassName) {
        String mainActivityClassName = DeviceInfo.getMainActivityClassName(context, genieDb.getPackageName());
        // Keeps only the simple name, for example "com.example.MainActivity" becomes
        // "MainActivity", so callers must pass the simple class name; with no dot, lastIndexOf
        // returns -1 and the whole name is kept.
        if (mainActivityClassName != null) mainActivityClassName = mainActivityClassName.substring(mainActivityClassName.lastIndexOf(".") + 1);

        // The match ignores case. If no main activity was found, comparing against null gives
        // false, and a null activityClassName throws.
        boolean isValidMain = activityClassName.equalsIgnoreCase(mainActivityClassName);

        if (isValidMain && genieDb.isValidUser()) backendCommunicator.getABConfig();
    }

    protected void updateGCMData(String gcmId) {
        String lastGcmId = genieDb.getGcmId();
        // Stores a null id, or one that differs from the saved id ignoring case; the user metadata
        // is sent or queued in either case.
        if (gcmId == null || (gcmId != null && !gcmId.equalsIgnoreCase(lastGcmId))) {
            genieDb.setGcmId(gcmId);
        }
        updateUserMeta();
    }

    protected void updateUserMeta(Map userData) {

        // The map is stored first, and the metadata read back from GenieDb is what gets sent or
        // queued.
        genieDb.addMetaData(userData);

        updateUserMeta();
    }

    protected void updateUserMeta() {

        Map userMeta = genieDb.getUserMeta();

        if (genieDb.isValidUser()) {
            backendCommunicator.updateUserMeta(userMeta);
        } else {
            genieDb.addDataToQueue(userMeta);
        }
    }

    protected void trackEvents(Map data) {
        if (genieDb.isValidUser()) {
            backendCommunicator.trackEvent(data);
        } else {
            genieDb.addEventToQueue(data);
        }
    }


    protected String getAbStringValue(String key, String valueIfMissing, String defaultValue) {
        try {
            // valueIfMissing is used as the key inside the experiment's params. A null experiment,
            // a null result or any exception, such as a ClassCastException, leaves defaultValue as
            // the return value.
            Experiment exp = helper.getExperiment(key);
            if (exp != null) {
                String stringValue = exp.getStringValue(valueIfMissing);
                if (stringValue != null) defaultValue = stringValue;
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    protected Number getAbNumberValue(String key,  String valueIfMissing, Number defaultValue) {
        try {
            Experiment exp = helper.getExperiment(key);
            if (exp != null) {
                Number numberValue = exp.getNumberValue(valueIfMissing);
                if (numberValue != null) defaultValue = numberValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    protected Integer getAbIntegerValue(String key,  String valueIfMissing, Integer defaultValue) {
        try {
            Experiment exp = helper.getExperiment(key);
            if (exp != null) {
                // For example, with params {"size":"5"}, looking up "size" with default 3 returns
                // 5, while "abc" throws a NumberFormatException that is caught below, so 3 is
                // returned.
                Integer intValue = exp.getIntegerValue(valueIfMissing);
                if (intValue != null) defaultValue = intValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    protected Number getAbDoubleValue(String key, String valueIfMissing, Double defaultValue) {
        try {
            Experiment exp = helper.getExperiment(key);
            if (exp != null) {
                Double doubleValue = exp.getDoubleValue(valueIfMissing);
                if (doubleValue != null) defaultValue = doubleValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    protected Boolean getAbBooleanValue(String key, String valueIfMissing, Boolean defaultValue) {
        try {
            Experiment exp = helper.getExperiment(key);
            if (exp != null) {
                // Any string other than "true", in any case, gives false rather than the default,
                // so only a missing key returns defaultValue.
                Boolean boolValue = exp.getBooleanValue(valueIfMissing);
                if (boolValue != null) defaultValue = boolValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    protected Map getAbParams(String key, Map defaultValue) {
        try {
            Experiment exp = helper.getExperiment(key);
            if (exp != null) {
                // This getter takes no inner key: the experiment's whole params map replaces the
                // default.
                Map paramsValue = exp.getParams();
                if (paramsValue != null) defaultValue = paramsValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    protected List getAbList(String key, String valueIfMissing, List defaultValue) {
        try {
            Experiment exp = helper.getExperiment(key);
            if (exp != null) {
                List listValue = exp.getList(valueIfMissing);
                if (listValue != null) defaultValue = listValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }


    /**
     * Runs on AdInfo's background thread, not the caller's. It starts the registration service,
     * then initializes the backend with a Device that carries the advertising id.
     */
    @Override
    public void onResponse(Context context, Ad ad) {
        registerGCMService(context);
        Device device = new Device(context);
        device.setAdvertisingId(ad.getAdvertisingId());
        backendCommunicator.init(device);
    }


    private void registerGCMService(Context context) {
        context.startService(new Intent(context, RegistrationIntentService.class));
    }


}
