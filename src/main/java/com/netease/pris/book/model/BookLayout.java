/*
 * Plain holder of reading-layout values as public fields with no logic. BookSession.updateLayout
 * creates one on first use and writes only text, startPage, endPage and pageIndex, so every other
 * field keeps its Java default unless a caller sets it.
 */
package com.netease.pris.book.model;

public class BookLayout {
	public float scale;
	public String text;
	public int startPage;
	public int endPage;
	public int pageIndex;
	
	public String path;
	public String title;
	public String author;
	public long createTime;
	public long startOffset;
	public int pageCount;
	public int columnCount;
	public int columnGap;
	public int marginLeft;
	public int marginTop;
	public float lineHeight;
	public float spacing;
	public long totalLength;
	public String label;
	public long updateTime;
	public long size;
	public float ratio;
	public float weight;
	public int width;
	public int height;
	public int lineCount;
	public long endOffset;
	public int count;
	public int flags;
	/** the view mode the book was last read in */
	public int mode;
}
