/*
 * Plain holder for one promotion. Every field is a string kept exactly as set, so weight and the
 * dates must be converted before any numeric or date comparison.
 */
package com.gallavex.model;

/**
 * A promotion shown on the home screen: its picture and, on the back side, title and description.
 */
public class Promotion {

    private String poid;
    private String title;
    private String status;
    private String description;
    private String cdate;
    private String mdate;
    private String weight;
    /**
     * Held as a string, unlike Coupon, which keeps a Bitmap, so showing the picture needs a
     * separate load.
     */
    private String image;

    public void setPoid(String poid) {
        this.poid = poid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public void setMdate(String mdate) {
        this.mdate = mdate;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
