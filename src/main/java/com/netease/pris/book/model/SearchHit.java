package com.netease.pris.book.model;

import com.netease.pris.atom.data.BookNameSearch;

public class SearchHit {

	public String id;
	public boolean hasTarget;
	public int startPage;
	public int endPage;
	public int pageCount;
	public String targetId;
	public boolean hasMulti;
	
	public SearchHit(String bookId, int startPage, int endPage, int pageCount) {
		this.id = bookId;
		this.startPage = startPage;
		this.endPage = endPage;
		this.pageCount = pageCount;
		this.hasTarget = false;
	}
	
	/**
	 * hasTarget is true when there are multiple targets or a target id exists. A null search
	 * clears only hasTarget, so targetId and hasMulti keep their earlier values.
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
