// STAND-IN: Google Analytics (Play services, not served) under its obfuscated name d
// (GoogleAnalytics): a plain in-memory stand-in. It makes trackers and keeps the names of the
// activities reported started and not yet stopped; nothing leaves the device.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class d {

    private static d instance;
    public final List<String> startedActivities = new ArrayList<String>();

    private d() {
    }

    /** getInstance */
    public static synchronized d a(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /** newTracker */
    public g a(String trackingId) {
        return new g(trackingId);
    }

    /** reportActivityStart */
    public void a(Activity activity) {
        startedActivities.add(activity.getClass().getName());
    }

    /** reportActivityStop */
    public void c(Activity activity) {
        startedActivities.remove(activity.getClass().getName());
    }
}
