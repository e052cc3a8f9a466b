/*
 * Image view that can paint a one-based number over its image: setNum stores a zero-based index,
 * reset returns it to -1, and onDraw draws index + 1 in black whenever the index is not -1.
 */
package com.netease.framework.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DotIndicatorItem extends ImageView {
	private TextPaint textPaint;
	private int number = -1;

	public DotIndicatorItem(Context context) {
		super(context);
		initPaint();
	}

	public DotIndicatorItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public DotIndicatorItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (number != -1) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// Text size grows with digit count. Example: width 13, index 4 draws "5" at size 10, x
			// = (13 - 5) / 2 = 4, baseline (height + 10) / 2.
			int textSize = String.valueOf(number + 1).length() * (width - 3);
			textPaint.setTextSize(textSize);
			canvas.drawText(String.valueOf(number + 1), (width - textSize / 2) / 2, (height + textSize) / 2, textPaint);
		}
	}

	public void reset() {
		number = -1;
	}

	public void setNum(int num) {
		this.number = num;
	}
}
