// STAND-IN: Google Analytics' HitBuilders (Play services, not served) under obfuscated names:
// a_2 builds an event hit, c a screen-view hit; each hit is a plain parameter map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class e {

    /** EventBuilder */
    public static class a_2 {

        private final Map<String, String> hit = new HashMap<String, String>();

        public a_2() {
            hit.put("&t", "event");
        }

        /** setCategory */
        public a_2 a(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** setAll */
        public a_2 a(Map<String, String> params) {
            hit.putAll(params);
            return this;
        }

        /** build */
        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }

    /** ScreenViewBuilder */
    public static class c {

        /** build */
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
