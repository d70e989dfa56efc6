/*
 * A TextView that, in its XML-inflation constructor, replaces its typeface with the one held by
 * the ApexNewMediumItalic instance for the context.
 */
package com.gallavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallavex.font.ApexNewMediumItalic;

/**
 * A TextView in the app's medium italic font.
 */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ApexNewMediumItalic.getInstance(context).getTypeFace());
    }
}
