/*
 * Builds a DeviceLocation from the newest last-known fix among enabled providers, then fills the
 * address from the geocoder's first match. A failure in either step is logged and keeps whatever
 * was already set, so the caller always gets an object.
 */
package com.mitazo.base.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.mitazo.base.util.Util;

import java.util.List;

public class LocationInfo {

    private final Context context;

    public LocationInfo(Context context) {
        this.context = context;
    }

    /**
     * The freshest last known location of any provider, with its address when the geocoder has
     * one. Never null: without permission or a fix, the location is empty.
     */
    public DeviceLocation getLocation() {
        DeviceLocation location = new DeviceLocation();
        Location best = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists enabled providers only, and the newest fix wins by its
            // time: a fix with time 2000 beats one with 1500.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
            }
        } catch (Exception e) {
            Util.setLog("no location: " + e);
        }
        if (best == null) return location;
        location.latitude = best.getLatitude();
        location.longitude = best.getLongitude();
        try {
            // Asks for at most one address. The lookup can block, and a failure is caught below
            // while the coordinates stay set.
            List<Address> addresses = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                if (address.getMaxAddressLineIndex() >= 0) location.addressLine1 = address.getAddressLine(0);
                if (address.getLocality() != null) location.city = address.getLocality();
                if (address.getAdminArea() != null) location.state = address.getAdminArea();
                if (address.getCountryCode() != null) location.countryCode = address.getCountryCode();
            }
        } catch (Exception e) {
            Util.setLog("no address: " + e);
        }
        return location;
    }
}
