/*
 * Plain holder pairing a chapter's index with its name and href.
 */
package com.netease.pris.book.model;

public class ChapterRef {
	public int index;
	public String name;
	public String href;
}
