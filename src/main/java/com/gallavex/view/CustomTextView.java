package com.gallavex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallavex.R;
import com.gallavex.font.ApexNewBoldItalic;
import com.gallavex.font.ApexNewHeavyItalic;
import com.gallavex.font.ApexNewMediumItalic;
import com.gallavex.util.Utils;

import java.util.StringTokenizer;

/**
 * Draws its own text twice, stroke paint first and fill paint over it, and sizes itself from those
 * paints rather than from the TextView layout.
 */
public class CustomTextView extends TextView {
	
	private Paint mTextPaint;
	private Paint mTextPaintOutline;
	private int mAscent = 0;
	private int strokeColor;
	private int textColor;
	private float strokeWidth;
	private boolean hasMultiline;
	private float mTextSize;
	private Typeface typeface = null;
	private String mText;
	private int maxCharInLineEn;
	private String customFont;
	private Context mContext;
	
	private int containerSize;
	
	public CustomTextView (Context context, AttributeSet attrs) {
		super(context, attrs);
		setDrawingCacheEnabled(true);
		mContext = context;
		mText = getText().toString();
		mTextPaint = new TextPaint();
		mTextPaintOutline = new TextPaint();
		
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		// Falls back to the heavy italic font when the XML gives no font attribute.
		customFont = ta.getString(R.styleable.CustomTextView_customFont)==null ? "ApexNew-HeavyItalic.ttf" : ta.getString(R.styleable.CustomTextView_customFont);
		strokeWidth = ta.getDimension(R.styleable.CustomTextView_strokeWidth, 5f);
		strokeColor = ta.getColor(R.styleable.CustomTextView_strokeColor, context.getResources().getColor(R.color.text_gray_stroke));
		textColor = ta.getColor(R.styleable.CustomTextView_fillColor, Color.WHITE);
		hasMultiline = ta.getBoolean(R.styleable.CustomTextView_hasMultiline, false);
		// The base size is read once from the TextView paint; later size changes go through
		// mTextSize.
		mTextSize = getPaint().getTextSize();
		maxCharInLineEn = ta.getInteger(R.styleable.CustomTextView_maxCharInLineEn, 27);
		containerSize = ta.getInteger(R.styleable.CustomTextView_containerSize, 0);
		ta.recycle();
		
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setStrokeJoin(Join.ROUND);
		
		mTextPaintOutline.setAntiAlias(true);
		mTextPaintOutline.setStyle(Paint.Style.STROKE);
		mTextPaintOutline.setStrokeJoin(Join.ROUND);
		
		setCustomFont(context, customFont);
	}

	public CustomTextView(Context context) {
		// With null attributes every styled value takes its default.
		this(context, null);
		initTextViewOutline();
    }
	
	public CustomTextView(Context context, float strokeWidth, int containerSize) {
		this(context, null);
		this.containerSize = containerSize;
		this.strokeWidth = strokeWidth;
		mTextPaintOutline.setStrokeWidth(strokeWidth);
		initTextViewOutline();
    }
	
	/**
	 * Greedy wrap by character count; each word keeps a trailing space that counts toward the
	 * line. Example "ab cd ef" at 5 gives "ab cd " and "ef ". Empty text gives one empty line.
	 */
	public final static String[] splitIntoLine(String text, int numLength) {
		StringTokenizer tok = new StringTokenizer(text, " ");
		StringBuilder output = new StringBuilder( text.length() );
		int lineLen = 0;
		while (tok.hasMoreTokens()) {
			String word = tok.nextToken();
			// check if a single word exceeds line length
			// and break it into line-size chunks
			while (word.length() > numLength) {
				// The first chunk fills what is left of the current line. Example with lineLen 0
				// and limit 4: "abcdefghij" gives "abcd", "efgh", then "ij".
				output.append(word.substring(0, numLength - lineLen) + "\n");
				word = word.substring(numLength - lineLen);
				lineLen = 0;
			}

			// check if the next word will exceed the
			// line length
			if (word.length() + lineLen > numLength) {
				output.append("\n");
				lineLen = 0;
			}

			// append the next word and a space; a full line counts as numLength even with its space
			output.append(word + " ");
			lineLen = Math.min(lineLen + word.length() + 1, numLength);
		}
		return output.toString().split("\n");
	}
	
	/**
	 * The three named fonts come from their shared instances and any other name is loaded from
	 * assets. A load failure leaves typeface null.
	 */
	private void setCustomFont(Context ctx, String asset) {

		if (asset != null && !"".equals(asset)) {
			try {
				if(asset.equals("ApexNew-HeavyItalic.ttf")){
					typeface = ApexNewHeavyItalic.getInstance(ctx).getTypeFace();
				} else if (asset.equals("ApexNew-MediumItalic.ttf")) {
					typeface = ApexNewMediumItalic.getInstance(ctx).getTypeFace();
				} else if (asset.equals("ApexNew-BoldItalic.ttf")) {
					typeface = ApexNewBoldItalic.getInstance(ctx).getTypeFace();
				} else {
					typeface = Typeface.createFromAsset(ctx.getAssets(), asset);
				}
				setTypeface(typeface);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//refresh the cached text whenever the text changes
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				initTextViewOutline();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
			@Override
			public void afterTextChanged(Editable s){}
		});
		
		mTextPaint.setColor(textColor);
		mTextPaintOutline.setColor(strokeColor);
		mTextPaintOutline.setStrokeWidth(strokeWidth);
		
		//show default font if custom font can not be loaded
		if(typeface!=null){
			mTextPaint.setTypeface(typeface);
			mTextPaintOutline.setTypeface(typeface);
		} else {
			mTextPaint.setTypeface(getTypeface());
			mTextPaintOutline.setTypeface(getTypeface());
		}
		
		// The same padding on every side leaves room for the stroke and replaces any padding set
		// in XML.
		int pad = Utils.getFontStrokeWidthInPx(mContext, 4f);
		this.setPadding(pad, pad, pad, pad);
		initTextViewOutline();
	}
	
	
	private void initTextViewOutline(){
		mText = getText().toString();
		mTextPaint.setTextSize(mTextSize);
		mTextPaintOutline.setTextSize(mTextSize);
	}
	
	/**
	 * onRender the text and stroke
	 */
	@Override protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only the two paints below draw text.
        if(hasMultiline){
        	//adjust max multiline for CN characters
        	int maxCharInLine = maxCharInLineEn;
        	// Integer halving, so the default 27 becomes 13.
        	if(Utils.isCnLocale(mContext)) maxCharInLine /= 2;
        	drawMultilineText( splitIntoLine(mText, maxCharInLine), getPaddingLeft()+2, getPaddingTop() - mAscent, canvas);
        } else {
        	// The outline goes first so the fill covers its inner half. mAscent is negative after
        	// measuring and stays 0 until measureHeight runs.
        	canvas.drawText(mText, getPaddingLeft(), getPaddingTop() - mAscent, mTextPaintOutline);
        	canvas.drawText(mText, getPaddingLeft(), getPaddingTop() - mAscent, mTextPaint);
        }
    }
	
	/**
	 * drawing text with multiline
	 * @param multiline lines of text, each drawn centered
	 * @param canvas
	 */
	protected void drawMultilineText(String[] multiline, float x, float y, Canvas canvas){   
		// For example, 20px text gives 24px between baselines.
		final float lineHeight = mTextSize + mTextSize * 0.2f ; // line height is the text size plus 20%
		for(String line : multiline) {        
			// Centers each line in the full view width. The -4 cancels the +2 passed in by onDraw
			// and shifts 2px further left.
			float newX = x - 4f  + (getWidth() - mTextPaintOutline.measureText(line)) / 2; // center horizontaly
			canvas.drawText(line, newX, y, mTextPaintOutline); 
			canvas.drawText(line, newX, y, mTextPaint); 
			y += lineHeight;  
			
		} 
	} 

	/**
	 * Measure the view from the text size and padding
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = measureWidth(widthMeasureSpec);
		int h = measureHeight(heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	private int measureWidth(int measureSpec) {
		int preferred = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			preferred = specSize;
		} else {
			// Calculate the width according the views text size
			preferred = (int) mTextPaint.measureText(mText) + getPaddingLeft() + getPaddingRight();
			// Respect AT_MOST value if that was what is called for by
			// measureSpec
			if (specMode == MeasureSpec.AT_MOST) {
				preferred = Math.min(preferred, specSize);
			}
		}
		// The extra 2px is added in every mode, so an EXACTLY spec comes back 2px larger.
		return preferred + 2;
	}

	private int measureHeight(int measureSpec) {
		int preferred = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Stored for onDraw, which uses it to turn the top padding into a baseline.
		mAscent = (int) mTextPaint.ascent();

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			preferred = specSize;
		} else {
			// Measure the height
			preferred = (int) (-mAscent + mTextPaint.descent()) + getPaddingTop() + getPaddingBottom();
			// Respect AT_MOST value if that was what is called for by
			// measureSpec
			if (specMode == MeasureSpec.AT_MOST) {
				preferred = Math.min(preferred, specSize);
			}
		}
		return preferred + 2;
	}
	
	@Override
	public void setTextSize(float size) {
		mTextSize = size;
		mTextPaint.setTextSize(size);
		mTextPaintOutline.setTextSize(size);
		invalidate();
	}
	
	/**
	 * Set font size by container size
	 */
	public void updateTextSize(){
		// Size scales inversely with character count. Example: 30px, containerSize 10, 15 chars
		// gives 20px. Storing the new count keeps repeat calls stable. Shorter text grows the
		// size. Empty text leaves the size as it is.
		int textLength = getText().toString().length();
		if(containerSize>0 && textLength>0){
			mTextSize = mTextSize*containerSize/textLength;
			containerSize = textLength;
			setTextSize(mTextSize);
		}
	}
	
	/**
	 * Set font size by container size, if only exceed.
	 */
	public void updateTextSizeIfOverflow(){
		// Same scaling as updateTextSize, but it only ever shrinks.
		int textLength = getText().toString().length();
		if(containerSize>0 && textLength>containerSize){
			mTextSize = mTextSize*containerSize/textLength;
			containerSize = textLength;
			setTextSize(mTextSize);
		}
	}
	
}
