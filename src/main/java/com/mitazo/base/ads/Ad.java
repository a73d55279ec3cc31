package com.mitazo.base.ads;

/**
 * The advertising id and whether the user limits ad tracking.
 */
public class Ad {

    private String advertisingId;
    private boolean adDoNotTrack;

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void setAdDoNotTrack(boolean adDoNotTrack) {
        this.adDoNotTrack = adDoNotTrack;
    }
}
