/*
 * Holds a block of text trimmed of leading and trailing spaces, with a CharInfo list that
 * highlighting and visible-text lookups index into. It also keeps laid-out line segments, optional
 * comment labels and a softly held bitmap. setText rebuilds the char list, so comment markers from
 * addComments must be added after it. recycle frees the bitmap and drops text and segments but
 * keeps the char list.
 */
package com.netease.pris.book.model;

import android.graphics.Bitmap;

import com.netease.pris.book.formats.html2.TextStyle;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TextBlock {
	private byte type;
	private List<LineSegment> segments;
	private String text;
	private String title;
	private String subtitle;
	private String note;
	private boolean visible;
	private boolean complete;
	private int length;
	private List<String> labels;
	private List<CharInfo> chars;
	private TextStyle layout = new TextStyle((byte) 0);
	/**
	 * A SoftReference lets the system reclaim the bitmap under memory pressure, so getBitmap may
	 * return null even after setBitmap.
	 */
	private SoftReference<Bitmap> cachedBitmap;

	public int index;

	public TextBlock(String text) {
		setText(text);
		segments = new ArrayList<LineSegment>();
		type = 0;
		cachedBitmap = null;
		title = null;
		subtitle = null;
		note = null;
	}
	
	/**
	 * With flag true every char is typed NORMAL instead of being classified.
	 */
	public TextBlock(String text,boolean flag) {
		setTextWithFlag(text, flag);
		segments = new ArrayList<LineSegment>();
		type = 0;
		cachedBitmap = null;
		title = null;
		subtitle = null;
		note = null;
	}

	public void recycle() {
		if (cachedBitmap != null) {
			Bitmap bitmap = cachedBitmap.get();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		cachedBitmap = null;
		segments.clear();
		text = null;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setTitle(String text) {
		title = text;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String text) {
		subtitle = text;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setBitmap(Bitmap bitmap) {
		// Recycles the previous bitmap if it is still held before replacing it. Passing null only
		// clears it.
		if (cachedBitmap != null) {
			Bitmap old = cachedBitmap.get();
			if (old != null) {
				old.recycle();
			}
		}

		cachedBitmap = null;

		if (bitmap != null) {
			cachedBitmap = new SoftReference<Bitmap>(bitmap);
		}
	}

	public Bitmap getBitmap() {
		return cachedBitmap != null ? cachedBitmap.get() : null;
	}

	public void addSegment(LineSegment seg) {
		seg.index = segments.size();
		segments.add(seg);
	}

	public void clearSegments() {
		segments.clear();
	}

	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		if (text != null) {
			this.text = null;

			int start = 0;
			while (start < text.length() && (text.charAt(start) == 0x3000 || text.charAt(start) == 0x20)) {
				start++;
			}

			int end = text.length() - 1;
			while (end > start && (text.charAt(end) == 0x3000 || text.charAt(end) == 0x20)) {
				end--;
			}

			if (start <= end) {
				this.text = text.substring(start, end + 1);
			}
		} else {
			this.text = null;
		}
		length = this.text == null ? 0 : this.text.length();

		if (chars == null) {
			chars = new ArrayList<CharInfo>();
		} else {
			chars.clear();
		}

		// Each CharInfo's position is its offset in the trimmed text, which is the value
		// highlights match against.
		for (int i = 0; i < length; i++) {
			CharInfo ci = new CharInfo(CharInfo.kindOf(this.text.charAt(i)), this.text.charAt(i), i, -1);
			chars.add(ci);
		}
	}
	
	/**
	 * Trims exactly like setText.
	 */
	public void setTextWithFlag(String text,boolean flag) {
		if (text != null) {
			this.text = null;

			int start = 0;
			while (start < text.length() && (text.charAt(start) == 0x3000 || text.charAt(start) == 0x20)) {
				start++;
			}

			int end = text.length() - 1;
			while (end > start && (text.charAt(end) == 0x3000 || text.charAt(end) == 0x20)) {
				end--;
			}

			if (start <= end) {
				this.text = text.substring(start, end + 1);
			}
		} else {
			this.text = null;
		}
		length = this.text == null ? 0 : this.text.length();

		if (chars == null) {
			chars = new ArrayList<CharInfo>();
		} else {
			chars.clear();
		}

		for (int i = 0; i < length; i++) {
			CharInfo ci = flag ? new CharInfo(CharKind.NORMAL, this.text.charAt(i), i, -1):
				           new CharInfo(CharInfo.kindOf(this.text.charAt(i)), this.text.charAt(i), i, -1);
			chars.add(ci);
		}
	}

	public int getLength() {
		return length;
	}

	public int getSegmentCount() {
		return segments.size();
	}

	public LineSegment getSegment(int index) {
		return (index >= 0 && index < segments.size()) ? segments.get(index) : null;
	}
	
	public void setLayout(TextStyle style){
		layout = style;
	}
	
	public TextStyle getLayout(){
		return layout;
	}

	public boolean isComplete() {
		return complete;
	}

	public void addComments(Vector<Integer> positions, Vector<String> comments) {
		if (chars != null) {
			// Inserts from last to first so that positions, given against the list before
			// insertion, are not shifted by earlier insertions. For "abcdefg" with positions [2,
			// 5], a marker goes in before 'f', then one before 'c'. Each marker's commentIndex is
			// its label's index, and positions past the end are clamped to the end.
			for (int i = positions.size() - 1; i >= 0; i--) {
				CharInfo ci = new CharInfo(CharKind.COMMENT, 'c', -1, i);
				int position = positions.get(i);
				if (position > chars.size()) {
					position = chars.size();
				}

				chars.add(position, ci);
			}
		}

		// Labels are replaced with the given comments even when there is no char list.
		if (labels == null) {
			labels = new ArrayList<String>();
			labels.addAll(comments);
		} else {
			labels.clear();
			labels.addAll(comments);
		}
	}

	public String getLabel(int index) {
		return labels != null && labels.size() > index ? labels.get(index) : null;
	}

	public int getCharListSize() {
		// Returns -1 only when no char list exists, and BookContent adds that value into its
		// totals unchanged.
		return chars != null ? chars.size() : -1;
	}

	public CharInfo getChar(int index) {
		return chars != null && chars.size() > index ? chars.get(index) : null;
	}

	/**
	 * start and end are inclusive char-list indices, not text offsets, and comment markers are
	 * skipped. For the list a, b, marker, c, the range 0 to 3 gives "abc". Indices out of range
	 * throw.
	 */
	public String getVisibleText(int start, int end) {
		CharInfo ci;
		StringBuffer buffer = new StringBuffer();
		for (int i = start; i < end + 1; i++) {
			ci = chars.get(i);
			if (ci.isDisplayable()) {
				buffer.append(ci.value);
			}
		}

		return buffer.toString();
	}
}
