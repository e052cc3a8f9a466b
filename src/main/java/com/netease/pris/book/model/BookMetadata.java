/*
 * Holds book-level details (title, author, cover, description, page counts, rank) next to one
 * page's catalog id, position, id, image source, spread and size. All of these are plain fields
 * whose accessors store and return values exactly as given, without checks.
 */
package com.netease.pris.book.model;

public class BookMetadata {
	//标题
	private String title;
	//作者
	private String author;
	//封面
	private String cover;
	//描述
	private String description;
	//总页数 
	private int totalPages;
	//当前页数
	private int currentPage;
	//排名
	private int rank;
	
	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
	/**
	 * Returns 0 until setCurrentPage runs, as every int field here does before its setter.
	 */
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}

	/** A page of a section's toc.json: its catalog, position, id, image, spread and size. */
	private String catalogId;
	private int index;
	private String id;
	private String src;
	private String spread;
	/**
	 * width and height take any int, so zero or negative sizes pass through unchanged.
	 */
	private int width;
	private int height;

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	/**
	 * Like every string getter here, it returns null if its setter was never called.
	 */
	public String getCatalogId() {
		return catalogId;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getSrc() {
		return src;
	}

	public void setSpread(String spread) {
		this.spread = spread;
	}

	public String getSpread() {
		return spread;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
