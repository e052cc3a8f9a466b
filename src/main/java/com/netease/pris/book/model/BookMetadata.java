package com.netease.pris.book.model;

/**
 * Plain holder for book metadata. Setters store values as given.
 */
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
	public int getCurrentPage() {
		return currentPage;
	}
	/**
	 * Nothing here keeps currentPage non-negative or within totalPages.
	 */
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
}
