/*
 * Shared constants for the backend address, push notification actions and keys, request field
 * names and logging; every field of an interface is implicitly public static final.
 */
package com.mitazo;

public interface GenieConstants {

    String BASE_SCHEME = "https";
    String BASE_URL = "sdk-backend.example";

    boolean LOGGING = true;
    int SMALL_NOTIFICATION_MAX_CHARACTER_LIMIT = 38;

    String GENIETAG = "Genie";

    String GENIE_NOTIFICATION_SOURCE = "source";
    String PROPERTY_PUSH_ICON = "com.mitazo.push.notification_icon";
    String ACTION_PUSH_OPEN = "com.mitazo.push.intent.OPEN";
    String ACTION_PUSH_DELETE = "com.mitazo.push.intent.DELETE";
    /**
     * Evaluates to 60000, which is one minute when read as milliseconds.
     */
    int ONE_MINUTE = 1000 * 60;

    String APIKEY = "apiKey";
    String SALT = "salt";
    String USER_ID= "user_id";
    String SIGNATURE = "signature";


    /**
     * Holds one %s slot that must be filled, for instance with String.format, before the text is
     * usable as a path.
     */
    String LOCALE_CACHE_PATH = "/data/data/%s/genie_exp.dat";

    String ACTION_PUSH_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    String KEY_PUSH_GENIE = "com.mitazo.data";
    String KEY_PUSH_DATA = "data";

    String NOTIFICATION_ID= "notification_id";

    String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";


    String EVENT_NAME = "event";
    String EVENTTYPE = "type";
    String GCM_ID = "gcmId";
    String GENIEVERSIONNAME = "genieVersionName";
    String GENIEVERSIONCODE = "genieVersionCode";

}
