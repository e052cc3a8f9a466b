/*
 * Accumulates the total width and the first and last indices of chars fed to accumulate. The first
 * call fixes startIndex and every call moves endIndex.
 */
package com.netease.pris.book.model;

public class TextRun {
	public CharType charType;
	public int startIndex;
	public int endIndex;
	public float width;
	private int count = 0;

	public void accumulate(CharInfo ci, int index) {
		width += ci.width;

		if (count == 0) {
			startIndex = index;
		}
		endIndex = index;

		count++;
	}
}
