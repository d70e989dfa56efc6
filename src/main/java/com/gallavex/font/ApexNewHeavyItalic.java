/*
 * Loads the heavy italic Typeface once, on the first getInstance call, and shares it from then on.
 * Only that first call reads its Context argument, and every later call gets the same instance
 * back.
 */
package com.gallavex.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's heavy italic font, loaded once from assets/ApexNew-HeavyItalic.ttf.
 */
public class ApexNewHeavyItalic {

    private static ApexNewHeavyItalic instance = null;
    private Typeface typeface;

    private ApexNewHeavyItalic(Context context) {
        // If the asset is missing, createFromAsset throws RuntimeException on this first load.
        typeface = Typeface.createFromAsset(context.getAssets(), "ApexNew-HeavyItalic.ttf");
    }

    public static ApexNewHeavyItalic getInstance(Context context) {
        if (instance == null) {
            instance = new ApexNewHeavyItalic(context);
        }
        return instance;
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}
