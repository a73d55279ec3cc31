package com.welvivan.ladooo.notification;

/**
 * The ladooo:// link router under the name the navigation code uses; it routes exactly as
 * DefaultNotificationHelper.getIntent does.
 */
public class CustomNotificationHelper extends DefaultNotificationHelper {

    private static CustomNotificationHelper helper;

    public static CustomNotificationHelper getHelper() {
        if (helper == null) {
            helper = new CustomNotificationHelper();
        }
        return helper;
    }
}
