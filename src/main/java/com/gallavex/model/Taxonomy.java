/*
 * Holds a category's label text and its Bitmap together; the constructor sets both, and since
 * there are no setters the getters always return those same two values.
 */
package com.gallavex.model;

import android.graphics.Bitmap;

/**
 * A menu category as the category strip shows it: its name and picture.
 */
public class Taxonomy {

    private String text;
    private Bitmap bitmap;

    public Taxonomy(String text, Bitmap bitmap) {
        this.text = text;
        this.bitmap = bitmap;
    }

    public String getText() {
        return text;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
