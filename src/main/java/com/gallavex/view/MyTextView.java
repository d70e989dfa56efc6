/*
 * Gives every instance the typeface supplied by ApexNewHeavyItalic, whichever of the three
 * constructors builds it, and asks for a redraw each time the text is set.
 */
package com.gallavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallavex.font.ApexNewHeavyItalic;

public class MyTextView extends TextView{
	public MyTextView(Context context)
	{
	    super(context);
	    //Apply the same font on all textViews via My TextView
	    setTypeface(ApexNewHeavyItalic.getInstance(context).getTypeFace());
	}

	public MyTextView(Context context, AttributeSet attributeSet){
	    super(context, attributeSet);
	    setTypeface(ApexNewHeavyItalic.getInstance(context).getTypeFace());
	}

	public MyTextView(Context context, AttributeSet attributeSet, int defStyle){
	    super(context, attributeSet, defStyle);
	    setTypeface(ApexNewHeavyItalic.getInstance(context).getTypeFace());
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// The redraw is requested after the superclass has stored the new text, so the next draw
		// uses it.
		invalidate();
	}
}
