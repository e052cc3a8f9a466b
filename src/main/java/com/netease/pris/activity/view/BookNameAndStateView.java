/*
 * Draws a book title on up to two lines with a status subtitle under it, painting text itself on a
 * plain View. Colours, sizes, line spacing and both strings come from styled attributes at
 * construction. measureWidth decides whether the title fits and fills firstLine, secondLine and
 * wrappedLine, and onDraw only paints what that pass left, so nothing shows before the first
 * measure. The height is always reserved for two title rows plus one subtitle row.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.StyleResources;

public class BookNameAndStateView extends View {
	Typeface typeface;
	String title = "";
	String subtitle = "";
	Paint titlePaint = new Paint();
	Paint subtitlePaint = new Paint();
	int titleColor;
	int subtitleColor;
	float titleSize;
	float subtitleSize;
	float lineSpacing;
	/**
	 * Cached font metrics used by onDraw; setTypeface refreshes them because a new face changes
	 * them.
	 */
	Paint.FontMetrics titleMetrics;
	Paint.FontMetrics subtitleMetrics;
	/**
	 * Set during measuring: when true, the title takes two rows and the subtitle is held in
	 * wrappedLine; when false, secondLine holds the subtitle.
	 */
	boolean wrapped;
	String firstLine;
	String secondLine;
	String wrappedLine;

	public BookNameAndStateView(Context context) {
		this(context, null);
	}

	public BookNameAndStateView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public BookNameAndStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleResources.BookNameAndStateView);
		// The attribute indices follow the order of the StyleResources.BookNameAndStateView array;
		// missing values use the defaults shown.
		titleColor = a.getColor(0, 0xFF00FF00);
		subtitleColor = a.getColor(1, 0xFF00FF00);
		titleSize = a.getDimension(2, 36);
		subtitleSize = a.getDimension(3, 30);
		lineSpacing = a.getDimension(4, 10);
		CharSequence text = a.getText(5);
		if (text != null)
			title = text.toString();
		text = a.getText(6);
		if (text != null)
			subtitle = text.toString();

		titlePaint.setColor(titleColor);
		titlePaint.setTextSize(titleSize);
		titlePaint.setAntiAlias(true);
		titleMetrics = titlePaint.getFontMetrics();

		subtitlePaint.setColor(subtitleColor);
		subtitlePaint.setTextSize(subtitleSize);
		subtitlePaint.setAntiAlias(true);
		subtitleMetrics = subtitlePaint.getFontMetrics();
		a.recycle();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (firstLine != null) {
			// Using -top as the baseline puts the top of the title glyphs at the top edge of the
			// view.
			canvas.drawText(firstLine, 0, -titleMetrics.top, titlePaint);
		}
		if (wrapped) {
			if (secondLine != null) {
				// The second title row sits one full title height (bottom - top) below the first.
				canvas.drawText(secondLine, 0, -titleMetrics.top
						+ titleMetrics.bottom - titleMetrics.top, titlePaint);
			}
			if (wrappedLine != null) {
				// The subtitle's lowest point touches the bottom of the view, whatever height the
				// parent gave.
				float y = getHeight() - subtitleMetrics.bottom;
				canvas.drawText(wrappedLine, 0, y, subtitlePaint);
			}
		} else {
			if (secondLine != null) {
				// Unwrapped, the subtitle baseline comes after one title height plus lineSpacing,
				// minus the subtitle's top.
				canvas.drawText(secondLine, 0, titleMetrics.bottom
						- titleMetrics.top + lineSpacing - subtitleMetrics.top,
						subtitlePaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width, height;
		width = measureWidth(widthMeasureSpec);
		height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		switch (specMode) {
		// Every mode goes through this default case; in UNSPECIFIED mode result stays 0.
		default:
			int titleWidth = (int) titlePaint.measureText(title);
			// EXACTLY takes the given size and AT_MOST the smaller of the title width and the
			// given size.
			if (specMode == MeasureSpec.EXACTLY) {
				result = specSize;
			} else {
				if (specMode == MeasureSpec.AT_MOST) {
					result = Math.min(titleWidth, specSize);
				}
			}
			// Example: a title 240 wide with a result of 100 wraps and is split; a title 80 wide
			// under AT_MOST 100 gives result 80 and stays on one row.
			if (titleWidth > result) {
				wrapped = true;
				splitText(result);
				wrappedLine = subtitle;
			} else {
				wrapped = false;
				firstLine = title;
				secondLine = subtitle;
			}
			break;
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;
		switch (specMode) {
		default:
			Paint.FontMetrics fm = titlePaint.getFontMetrics();
			float titleHeight = fm.bottom - fm.top;
			fm = subtitlePaint.getFontMetrics();
			float subtitleHeight = fm.bottom - fm.top;
			// The spec is ignored. Example: title rows 40 high, a subtitle row 30 high and spacing
			// 10 give 40*2 + 30 + 10 = 120.
			result = (int) (titleHeight * 2 + subtitleHeight + lineSpacing);
			break;
		}
		return result;
	}

	/**
	 * Walks the per-character widths of the title to fill at most two rows no wider than width.
	 * Example: width 100, eight characters each 30 wide: characters 0 to 2 fill the first row
	 * (90), the fourth would reach 120, so characters 3 to 5 fill the second, and characters 6 and
	 * 7 are not drawn.
	 */
	private void splitText(int width) {
		float[] width_buffer = new float[title.length()];
		titlePaint.getTextWidths(title, width_buffer);
		float start = 0;
		int startIndex = -1;
		for (int i = 0; i < width_buffer.length; i++) {
			if (start + width_buffer[i] > width) {
				startIndex = i;
				firstLine = title.substring(0, i);
				break;
			} else {
				start += width_buffer[i];
			}
		}
		if (startIndex != -1) {
			start = 0;
			int endIndex = -1;
			for (int i = startIndex; i < width_buffer.length; i++) {
				if (start + width_buffer[i] > width) {
					endIndex = i;
					secondLine = title.substring(startIndex, i);
					break;
				} else {
					start += width_buffer[i];
				}
			}
			// If the rest fits, the second row takes everything left of the title.
			if (endIndex == -1)
				secondLine = title.substring(startIndex);
		} else {
			firstLine = title;
		}
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		// Only a new Typeface reference triggers the work; the layout is requested again because
		// text widths, and with them the wrapping, may change.
		if (this.typeface != typeface) {
			this.typeface = typeface;
			titlePaint.setTypeface(this.typeface);
			subtitlePaint.setTypeface(this.typeface);
			titleMetrics = titlePaint.getFontMetrics();
			subtitleMetrics = subtitlePaint.getFontMetrics();
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Takes the title and status colours from the current skin, replacing the colours read from
	 * attributes.
	 */
	public void updateColors() {
		titleColor = SkinManager
				.getInstance(getContext())
				.getSkinColor(
						R.color.home_list_book_item_cell_name_word_color);
		subtitleColor = SkinManager.getInstance(getContext()).getSkinColor(
				R.color.home_list_book_item_cell_status_word_color);
		titlePaint.setColor(titleColor);
		subtitlePaint.setColor(subtitleColor);
		invalidate();
	}
}
