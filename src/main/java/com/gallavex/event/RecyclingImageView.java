/*
 * An ImageView with only the code and XML constructors, so it acts as a plain ImageView and can be
 * declared in layouts.
 */
package com.gallavex.event;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView the screens use for downloaded pictures.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
