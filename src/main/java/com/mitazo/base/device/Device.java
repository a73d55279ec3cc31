package com.mitazo.base.device;

import android.content.Context;

import com.mitazo.base.location.DeviceLocation;
import com.mitazo.base.location.LocationInfo;

/**
 * What the backend is told about this device: its location, ids and carrier. The advertising id
 * is looked up off the main thread and set afterwards.
 */
public class Device extends DeviceLocation {

    private String advertisingId;
    private final String androidId;
    private final String carrier;

    public Device(Context context) {
        super(new LocationInfo(context).getLocation());
        androidId = DeviceInfo.getAndroidId(context);
        carrier = DeviceInfo.getNetworkCarrier(context);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getCarrier() {
        return carrier;
    }
}
