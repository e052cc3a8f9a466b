/*
 * A Button that draws its own label, centred in the padded area, with a separate TextPaint that
 * takes its flags, text size and current colour from the button at each draw.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.Button;

public class PriceTextView extends Button {

    /**
     * Field initializers run only after the superclass constructor returns, so this paint is still
     * null during construction; setTypeface checks for that.
     */
    TextPaint textPaint = new TextPaint();
    
    Typeface typeface;
    
    public PriceTextView(Context context) {
        this(context, null);
    }

    public PriceTextView(Context context, AttributeSet attrs) { 
        this(context, attrs, 0);
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
	public Typeface getTypeface() {
		// Returns only the typeface stored by this class's setTypeface.
		return typeface;
	}
    
    @Override
    public void setTypeface(Typeface tf) {
    	// Updates only when the typeface changes, then re-lays out and redraws with the new font.
    	if(typeface != tf && textPaint != null) {
    		typeface = tf;
    		textPaint.setTypeface(typeface);
    		requestLayout();
    		invalidate();    		
    	}
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        textPaint.setFlags(getPaintFlags() | Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(getTextSize());
        textPaint.setColor(getCurrentTextColor());
        // x = left padding plus half the spare content width. Example: width 200, padding 10 on
        // each side, text 80 wide: 10 + (180 - 80) / 2 = 60.
        canvas.drawText(text, getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - textPaint.measureText(text))/ 2.0f,
                getPaddingTop() + (getMeasuredHeight()-getPaddingLeft() - getPaddingRight() - textPaint.getTextSize() - textPaint.descent())/2.0f - textPaint.ascent(), textPaint);
    }
}
