/*
 * Describes one download entry: its name, an index fixed at construction with no setter, an
 * enabled flag that starts true, the DownloadState that owns it and a book directory. All of these
 * are read and set through plain accessors.
 */
package com.netease.pris.book.model;

import com.netease.pris.book.manager.DownloadState;

public class DownloadItem {

	private String bookDir;
	private boolean enabled;
	private String name;
	private int index;
	private DownloadState owner;
	
	public DownloadItem(String name, int index) {
		this.name = name;
		this.index = index;
		this.enabled = true;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getIndex() {
		return this.index;
	}
	
	public boolean isEnabled() {
		return this.enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setOwner(DownloadState owner) {
		this.owner = owner;
	}
	
	public DownloadState getOwner() {
		return owner;
	}
	
	public String getBookDir() {
		return this.bookDir;
	}
	
	public void setBookDir(String dir) {
		this.bookDir = dir;
	}
}
