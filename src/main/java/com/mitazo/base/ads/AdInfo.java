/*
 * Wraps a context and, on each getAndroidAdId call, starts a new thread that reads the advertising
 * id and the limit-ad-tracking flag and hands them to the callback as an Ad.
 */
package com.mitazo.base.ads;

import android.content.Context;

public class AdInfo {

    Context context;

    public AdInfo(Context ctxt) {
        context = ctxt;
    }

    public interface AdIdCallback {
        void onResponse(Context context, Ad ad);
    }

    /* Fetches the advertising id on a background thread and passes it to the callback */
    final public void getAndroidAdId(final AdIdCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.AdIdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

                    String adId = adInfo.getId();
                    boolean isLAT = adInfo.isLimitAdTrackingEnabled();

                    Ad ad = new Ad();
                    ad.setAdDoNotTrack(isLAT);
                    ad.setAdvertisingId(adId);

                    // This call runs on the worker thread. If the lookup throws, the exception is
                    // only printed and the callback never runs.
                    callback.onResponse(context, ad);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
