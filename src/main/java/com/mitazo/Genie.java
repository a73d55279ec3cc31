package com.mitazo;

import android.content.Context;

import com.mitazo.event.EventModule;

import java.util.List;
import java.util.Map;

/**
 * Public entry point of the SDK; every method delegates to the protected logic in GenieModule.
 */
public class Genie extends GenieModule{

    private static Genie instance;

    /**
     * Lazily creates one shared instance with no synchronization, so the first call should happen
     * on one thread.
     */
    public static Genie getInstance() {
        if(instance == null) {
            instance = new Genie();
        }
        return instance;
    }

    /**
     * Initialize the Genie module with valid values
     * @param context Context to trigger Genie
     * @param apiKey api key stored for the current package
     * @param secretKey secret key stored for the current package
     */
    public void init(Context context, String apiKey, String secretKey) {
        // Stores package name and keys before any ad id lookup, because later backend calls read
        // them from GenieDb.
        initialize(context,apiKey,secretKey);
    }

    /**
     * Method is used to verify the current activity is the main activity.
     * if yes and the user is valid, the AB config is requested.
     */
    public void onActivityStart(Context context , String activityClassName) {
        // activityClassName must not be null, since it is compared with equalsIgnoreCase.
        onMainActivityStarted(context, activityClassName);
    }

    public void updateUserProfile(Map userMeta) {
        updateUserMeta(userMeta);
    }

    public void trackEvent(String eventName) {
        // Constructing the EventModule is the whole call; the instance is not kept here.
        new EventModule(eventName, EventModule.EVENT_TYPE.CUSTOM.getName());
    }

    public void trackEvent(String eventName, Map userData) {
        new EventModule(eventName, EventModule.EVENT_TYPE.CUSTOM.getName(), userData);
    }

    /**
     * valueIfMissing is the parameter name looked up inside the experiment; defaultValue is
     * returned when there is no experiment, no such parameter, or any error.
     */
    public String getStringValue(String key, String valueIfMissing, String defaultValue) {
        return getAbStringValue(key, valueIfMissing, defaultValue);
    }

    public Number getNumberValue(String key, String valueIfMissing, Number defaultValue) {
        return getAbNumberValue(key, valueIfMissing, defaultValue);
    }

    public Integer getIntegerValue(String key, String valueIfMissing, Integer defaultValue) {
        return getAbIntegerValue(key, valueIfMissing, defaultValue);
    }

    public Number getDoubleValue(String key, String valueIfMissing, Double defaultValue) {
        return getAbDoubleValue(key, valueIfMissing, defaultValue);
    }

    public Boolean getBooleanValue(String key, String valueIfMissing, Boolean defaultValue) {
        return getAbBooleanValue(key, valueIfMissing, defaultValue);
    }

    public Map getParams(String key, Map defaultValue) {
        return getAbParams(key, defaultValue);
    }

    public List getList(String key, String valueIfMissing, List defaultValue) {
        return getAbList(key, valueIfMissing, defaultValue);
    }
}
