/*
 * Serializable holder of one store's data as received, written whole into an intent for the detail
 * screen. Every field is a string, including the coordinates and the distance, so any arithmetic
 * or sorting needs parsing first. StoreAdapter shows the distance by appending "km" to the stored
 * string.
 */
package com.gallavex.model;

import java.io.Serializable;

/**
 * A store near the user's position; the distance is in km. It is passed to the detail screen in
 * an intent.
 */
public class Store implements Serializable {

    /**
     * Serialization writes every field, and all current fields are Strings; a new field must also
     * be Serializable or the intent cannot carry the store.
     */
    private static final long serialVersionUID = 1L;

    private String sid;
    private String ref;
    private String status;
    private String region;
    private String address;
    private String city;
    private String zipcode;
    private String phone;
    /**
     * Coordinates stay text. Turning "31.2" into a number with Double.parseDouble is up to the
     * caller, and a malformed value only fails at that point.
     */
    private String latitude;
    private String longitude;
    private String cdate;
    private String mdate;
    /**
     * StoreAdapter prints this string followed by "km", so "1.5" shows as "1.5km" and a distance
     * that was never set shows as "nullkm".
     */
    private String distance;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public void setMdate(String mdate) {
        this.mdate = mdate;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
