/*
 * Plain holder for one coupon as received. Dates and flags stay as strings, and image holds a
 * Bitmap that can be attached after the picture loads. checkinable has no getter; it is read only
 * through isEligibleToCheckin, which turns the string into a boolean. Nothing here checks or
 * converts the dates, so comparing them is left to the caller.
 */
package com.gallavex.model;

import android.graphics.Bitmap;

/**
 * A coupon near the user's position. checkinable and checkintime are only known for a Weibo user.
 */
public class Coupon {

    private String cid;
    private String ref;
    private String title;
    private String description;
    private String sdate;
    private String edate;
    private String mdate;
    private String url;
    private String checkinable;
    private String checkintime;
    /**
     * Null until setImage is called; callers that draw it must handle a coupon whose picture has
     * not loaded yet.
     */
    private Bitmap image;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getSdate() {
        return sdate;
    }

    public String getEdate() {
        return edate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public String getMdate() {
        return mdate;
    }

    public void setMdate(String mdate) {
        this.mdate = mdate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCheckinable(String checkinable) {
        this.checkinable = checkinable;
    }

    /**
     * True when the service marked the coupon checkinable ("1") for the logged-in user.
     */
    public boolean isEligibleToCheckin() {
        // With the constant first, a null checkinable gives false instead of an exception. A
        // coupon whose flag was never set is therefore not eligible, and any other value, such as
        // "0", "true" or " 1", is false too.
        return "1".equals(checkinable);
    }

    public String getCheckintime() {
        return checkintime;
    }

    public void setCheckintime(String checkintime) {
        this.checkintime = checkintime;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
