/*
 * Marks one place where a book name appears, by paragraph index and start and end offsets, and
 * records through applySearch whether a search result gives that name a target.
 */
package com.netease.pris.book.model;

import com.netease.pris.atom.data.BookNameSearch;

public class BookNameRange {

	public String bookName;
	public boolean hasTarget;
	public int paragraphIndex;
	public int startOffset;
	public int endOffset;
	public String targetId;
	public boolean hasMulti;
	
	public BookNameRange(String bookName, int paragraphIndex, int startOffset, int endOffset) {
		this.bookName = bookName;
		this.paragraphIndex = paragraphIndex;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.hasTarget = false;
	}
	
	/**
	 * hasTarget becomes true when the search reports multiple hits or a non-null target id. A null
	 * search clears only hasTarget and leaves any earlier targetId and hasMulti in place.
	 */
	public void applySearch(BookNameSearch s) {
		if (s != null) {
			this.targetId = s.getTargetId();
			this.hasMulti = s.hasMulti();
			this.hasTarget = this.hasMulti || this.targetId != null;
		} else {
			this.hasTarget = false;
		}
	}
}
