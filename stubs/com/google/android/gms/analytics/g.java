// STAND-IN: Google Analytics' Tracker (Play services, not served) under its obfuscated name g: a
// plain stand-in that keeps every hit it is sent, in order, each with the screen name set then.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class g {

    public final String trackingId;
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    g(String trackingId) {
        this.trackingId = trackingId;
    }

    /** setScreenName */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** send */
    public synchronized void a(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<String, String>(hit);
        if (screenName != null) {
            kept.put("&cd", screenName);
        }
        hits.add(kept);
    }
}
