/*
 * Holds one named set of text and spacing sizes that belongs to a ReadTheme. ReadTheme.parse fills
 * the package-private fields directly, already scaled by screen density.
 */
package com.netease.pris.book.model;

public class FontSize {
	final ReadTheme owner;
	String type;
	float textSize;
	float titleSize;
	float lineGap;
	float titleGap;
	float paragraphGap;
	float changeSpace;

	public FontSize(ReadTheme owner) {
		this.owner = owner;
	}

	public float getTextSize() {
		return textSize;
	}

	public float getTitleSize() {
		return titleSize;
	}

	public float getLineGap() {
		return lineGap;
	}

	public float getTitleGap() {
		return titleGap;
	}

	public float getParagraphGap() {
		return paragraphGap;
	}

	public float getChangeSpace() {
		return changeSpace;
	}

	/**
	 * titleSize may be zero, but every other size must be strictly positive. A false result makes
	 * parse reject the whole theme.
	 */
	public boolean isValid() {
		if (textSize <= 0 || titleSize < 0 || lineGap <= 0 || titleGap <= 0 || paragraphGap <= 0
				|| changeSpace <= 0) {
			return false;
		} else {
			return true;
		}

	}

	@Override
	public String toString() {
		return "type:" + type + " textSize:" + textSize + " titleSize:" + titleSize + " lineGap:"
				+ lineGap + "  titleGap:" + titleGap + " paragraphGap:" + paragraphGap
				+ " changeSpace:" + changeSpace;
	}
}
