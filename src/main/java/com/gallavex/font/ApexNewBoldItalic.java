/*
 * Creates the Typeface lazily on the first getInstance call and returns the same object
 * afterwards. The Context is used only on that first call, so later callers may pass any Context.
 */
package com.gallavex.font;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's bold italic font, loaded once from assets/ApexNew-BoldItalic.ttf.
 */
public class ApexNewBoldItalic {

    private static ApexNewBoldItalic instance = null;
    private Typeface typeface;

    private ApexNewBoldItalic(Context context) {
        // Typeface.createFromAsset throws RuntimeException if the asset is not found, which
        // surfaces at the first getInstance call.
        typeface = Typeface.createFromAsset(context.getAssets(), "ApexNew-BoldItalic.ttf");
    }

    public static ApexNewBoldItalic getInstance(Context context) {
        if (instance == null) {
            instance = new ApexNewBoldItalic(context);
        }
        return instance;
    }

    public Typeface getTypeFace() {
        return typeface;
    }
}
