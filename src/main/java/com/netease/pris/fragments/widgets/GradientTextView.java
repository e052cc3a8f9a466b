/*
 * Paints a TextView's text in bold with a diagonal two-color linear gradient, using skin colors by
 * default and attribute colors when they are set.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.StyleResources;

/**
 * 渐变色标题文本
 * 
 */

public class GradientTextView extends TextView {

    private int gradientWidth = 0;
    /**
     * Field initializers run after the superclass constructor, so getContext is available here;
     * the attribute values read in the constructor then override these.
     */
    private int beginColor = SkinManager.getInstance(getContext()).getSkinColor(R.color.bookstore_model_item_title_begin_default_color);
    private int endColor = SkinManager.getInstance(getContext()).getSkinColor(R.color.bookstore_model_item_title_end_default_color);
    
	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, StyleResources.GradientTextView);
		beginColor = arr.getColor(0, beginColor);
		endColor = arr.getColor(1, endColor);
		arr.recycle();
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyGradient(beginColor, endColor);
	}
	
	
	private void applyGradient(int start, int end) {
		// The shader is built only once: a zero width means it has not been built yet. A call made
		// before measurement leaves the width at 0, so a later call tries again.
		if (this.gradientWidth == 0) {
			this.gradientWidth = getMeasuredWidth();
			if (this.gradientWidth > 0) {
				Paint paint = getPaint();
				// The gradient runs from the top-left to the bottom-right corner and clamps the
				// end colors beyond it.
				LinearGradient gradient = new LinearGradient(0, 0,
						getMeasuredWidth(), getMeasuredHeight(), new int[] {
								start, end }, null, Shader.TileMode.CLAMP);
				paint.setShader(gradient);
				paint.setFakeBoldText(true);
			}
		}
	}
	
	public void resetColors() {
		// Reloads the skin colors, which reach the paint only if no gradient has been built yet.
		this.beginColor = SkinManager.getInstance(getContext()).getSkinColor(R.color.bookstore_model_item_title_begin_default_color);
		this.endColor = SkinManager.getInstance(getContext()).getSkinColor(R.color.bookstore_model_item_title_end_default_color);
		applyGradient(this.beginColor, this.endColor);
	}
}
