/*
 * Mutable holder for a page's number, title and path.
 */
package com.netease.service.sync;

/**
 * 页信息结构
 */
public class PageInfo {
	public void setPageNumber(int mPageNo) {
		this.pageNumber = mPageNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String mTitle) {
		this.title = mTitle;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String mPath) {
		this.path = mPath;
	}

	private int pageNumber;
	private String title;
	private String path;

}
