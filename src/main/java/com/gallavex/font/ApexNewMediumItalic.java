/*
 * The first getInstance call builds the medium italic Typeface and keeps it in a static field.
 * Every later call returns that instance, and the Context passed then is ignored.
 */
package com.gallavex.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's medium italic font, loaded once from assets/ApexNew-MediumItalic.ttf.
 */
public class ApexNewMediumItalic {

    private static ApexNewMediumItalic instance = null;
    private Typeface typeface;

    private ApexNewMediumItalic(Context context) {
        // createFromAsset throws RuntimeException when the asset cannot be found, so a missing
        // file fails the first getInstance call.
        typeface = Typeface.createFromAsset(context.getAssets(), "ApexNew-MediumItalic.ttf");
    }

    public static ApexNewMediumItalic getInstance(Context context) {
        if (instance == null) {
            instance = new ApexNewMediumItalic(context);
        }
        return instance;
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}
