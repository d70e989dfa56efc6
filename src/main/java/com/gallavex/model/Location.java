/*
 * Fixed record of one event place, filled once through the constructor and serializable so it can
 * travel inside an Event. All seven values are strings kept exactly as passed; nothing here parses
 * or checks them. A latitude of "31.2" therefore stays text until a caller converts it.
 */
package com.gallavex.model;

import java.io.Serializable;

/**
 * A place of an event. Coordinates and distance (km) are kept as the service sends them.
 */
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address;
    private String zipcode;
    private String city;
    private String latitude;
    private String longitude;
    private String phone;
    private String distance;

    /**
     * All seven parameters are Strings, so swapping latitude and longitude or address and city
     * still compiles; callers must keep this exact order.
     */
    public Location(String address, String zipcode, String city, String latitude,
            String longitude, String phone, String distance) {
        this.address = address;
        this.zipcode = zipcode;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.phone = phone;
        this.distance = distance;
    }

    public String getAddress() {
        return address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public String getCity() {
        return city;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    public String getDistance() {
        return distance;
    }
}
