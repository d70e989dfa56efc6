/*
 * Adds nothing to BitmapDrawable except its own type; it draws and holds its bitmap exactly as
 * BitmapDrawable does.
 */
package com.gallavex.bitmap.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The drawable BitmapWorkerTask sets as a downloaded background; Utils reads its bitmap back.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
