package com.mitazo.base.ads;

import android.content.Context;

/**
 * Reads the advertising id from Google Play services. Blocks, so it must not run on the main
 * thread; throws when the services can't give one.
 */
public class AdvertisingIdClient {

    public static AdIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
        return new AdIdInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }

    public static final class AdIdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdIdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
