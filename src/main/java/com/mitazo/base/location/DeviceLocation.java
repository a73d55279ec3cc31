/*
 * Keeps a device position and address; unknown parts stay 0.0 or empty until LocationInfo, in the
 * same package, fills the package-private fields.
 */
package com.mitazo.base.location;

/**
 * Where the device is; an unknown place reads as 0.0 and empty strings.
 */
public class DeviceLocation {

    Double latitude = 0.0;
    Double longitude = 0.0;
    String addressLine1 = "";
    String city = "";
    String state = "";
    String countryCode = "";

    /**
     * Package-private, so only this package can make an empty location.
     */
    DeviceLocation() {}

    /**
     * Copies all six fields, letting a subclass such as Device start from a location that
     * LocationInfo built.
     */
    protected DeviceLocation(DeviceLocation other) {
        latitude = other.latitude;
        longitude = other.longitude;
        addressLine1 = other.addressLine1;
        city = other.city;
        state = other.state;
        countryCode = other.countryCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
