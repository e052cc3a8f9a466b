package com.netease.pris.book.model;

import android.graphics.Bitmap;

/**
 * 电子书信息模型类
 * 存储电子书的基本信息
 */
public class ParsedBookInfo {
	/**
	 * 显示名称
	 */
	private String displayName;
	
	/**
	 * 书籍排序索引
	 */
	private int sortIndex = 0;
	
	/**
	 * 章节列表
	 */
	private java.util.List<ChapterInfo> chapters = null;
	
	/**
	 * 页面列表
	 */
	private java.util.List<ChapterInfo> pages = null;
	
	/**
	 * 阅读次数
	 */
	private int readCount = 0;
	
	/**
	 * 最后阅读的页面索引
	 */
	private int lastPageIndex = -1;
	
	/**
	 * 最后阅读的偏移量
	 */
	private int lastOffset = -1;
	
	/**
	 * 书籍标题
	 */
	private String title;
	
	/**
	 * 书籍副标题
	 */
	private String subtitle;
	
	/**
	 * 书籍名称
	 */
	private String name;
	
	/**
	 * 出版社
	 */
	private String publisher;
	
	/**
	 * ISBN号
	 */
	private String isbn;
	
	/**
	 * 标签列表
	 */
	private java.util.List<String> tags;
	
	/**
	 * 作者
	 */
	private String author;
	
	/**
	 * 语言
	 */
	private String language;
	
	/**
	 * 出版日期
	 */
	private String publishDate;
	
	/**
	 * 文件名
	 */
	private String fileName;
	
	/**
	 * 缩略图URL
	 */
	private String thumbnailUrl;
	
	/**
	 * 摘要
	 */
	private String summary;
	
	/**
	 * 封面图片
	 */
	private Bitmap cover;
	
	/**
	 * 设置显示名称
	 * 
	 * @param displayName 要设置的显示名称
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * 获取显示名称
	 * 
	 * @return 显示名称
	 */
	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * 设置书籍标题
	 * 
	 * @param title 要设置的标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 获取书籍标题
	 * 
	 * @return 书籍标题
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * 设置书籍副标题
	 * 
	 * @param subtitle 要设置的副标题
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * 获取书籍副标题
	 * 
	 * @return 书籍副标题
	 */
	public String getSubtitle() {
		return this.subtitle;
	}

	/**
	 * 获取出版社
	 * 
	 * @return 出版社信息
	 */
	public String getPublisher() {
		return this.publisher;
	}

	/**
	 * 设置出版社
	 * 
	 * @param publisher 要设置的出版社信息
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	/**
	 * 获取ISBN号
	 * 
	 * @return ISBN号
	 */
	public String getIsbn() {
		return this.isbn;
	}

	/**
	 * 设置ISBN号
	 * 
	 * @param isbn 要设置的ISBN号
	 */
	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	/**
	 * 添加标签
	 * 
	 * @param tag 要添加的标签
	 */
	public void addTag(String tag) {
		// The tag list is created lazily, so getTags returns null until the first addTag.
		if (this.tags == null) {
			this.tags = new java.util.ArrayList<>();
		}
		this.tags.add(tag);
	}

	/**
	 * 获取标签列表
	 * 
	 * @return 标签列表
	 */
	public java.util.List<String> getTags() {
		// Returns the internal list itself, so changes made by the caller alter this book's tags.
		return this.tags;
	}

	/**
	 * 设置作者
	 * 
	 * @param author 要设置的作者
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * 设置书籍名称
	 * 
	 * @param name 要设置的书籍名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取书籍名称
	 * 
	 * @return 书籍名称
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * 设置摘要
	 * 
	 * @param summary 要设置的摘要
	 */
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	/**
	 * 添加章节
	 * 
	 * @param chapter 要添加的章节
	 */
	public void addChapter(ChapterInfo chapter) {
		// The chapter list is created on the first add. If a list was set earlier through
		// setChapters, new chapters are appended to that caller-supplied list.
		if (this.chapters == null) {
			this.chapters = new java.util.ArrayList<>();
		}
		this.chapters.add(chapter);
	}
	
	/**
	 * 设置章节列表
	 * 
	 * @param chapters 要设置的章节列表
	 */
	public void setChapters(java.util.List<ChapterInfo> chapters) {
		// Stores the caller's list by reference, so later changes by either side are shared.
		// Passing null resets the chapters to the empty state.
		this.chapters = chapters;
	}
	
	/**
	 * 获取章节列表
	 * 
	 * @return 章节列表
	 */
	public java.util.List<ChapterInfo> getChapters() {
		// Returns null until a chapter is added or a list is set; AbstractBookDataSource checks
		// for this before using it.
		return this.chapters;
	}
	
	/**
	 * 添加页面
	 * 
	 * @param page 要添加的页面
	 */
	public void addPage(ChapterInfo page) {
		// Same lazy creation as chapters. Pages and chapters are separate lists, and adding to one
		// never touches the other.
		if (this.pages == null) {
			this.pages = new java.util.ArrayList<>();
		}
		this.pages.add(page);
	}
	
	/**
	 * 设置页面列表
	 * 
	 * @param pages 要设置的页面列表
	 */
	public void setPages(java.util.List<ChapterInfo> pages) {
		// Stores the caller's list by reference. Passing null makes getPageTotal in
		// AbstractBookDataSource report 0.
		this.pages = pages;
	}
	
	/**
	 * 获取页面列表
	 * 
	 * @return 页面列表
	 */
	public java.util.List<ChapterInfo> getPages() {
		return this.pages;
	}

	/**
	 * 设置文件名
	 * 
	 * @param fileName 要设置的文件名
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 获取文件名
	 * 
	 * @return 文件名
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * 设置缩略图URL
	 * 
	 * @param thumbnailUrl 要设置的缩略图URL
	 */
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	/**
	 * 获取缩略图URL
	 * 
	 * @return 缩略图URL
	 */
	public String getThumbnailUrl() {
		return this.thumbnailUrl;
	}

	/**
	 * 设置语言
	 * 
	 * @param language 要设置的语言
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * 获取语言
	 * 
	 * @return 语言
	 */
	public String getLanguage() {
		return this.language;
	}

	/**
	 * 设置出版日期
	 * 
	 * @param publishDate 要设置的出版日期
	 */
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	/**
	 * 获取出版日期
	 * 
	 * @return 出版日期
	 */
	public String getPublishDate() {
		return this.publishDate;
	}

	/**
	 * 设置封面图片
	 * 
	 * @param cover 要设置的封面图片
	 */
	public void setCover(Bitmap cover) {
		// Stores the Bitmap reference as given; no copy is made here.
		this.cover = cover;
	}

	/**
	 * 获取封面图片
	 * 
	 * @return 封面图片
	 */
	public Bitmap getCover() {
		return this.cover;
	}
	
	/**
	 * 设置阅读次数
	 * 
	 * @param readCount 要设置的阅读次数
	 */
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	
	/**
	 * 设置最后阅读的页面索引
	 * 
	 * @param lastPageIndex 要设置的页面索引
	 */
	public void setLastPageIndex(int lastPageIndex) {
		// The field defaults to -1 until this is called, and no range check is applied.
		this.lastPageIndex = lastPageIndex;
	}
	
	/**
	 * 设置最后阅读的偏移量
	 * 
	 * @param lastOffset 要设置的偏移量
	 */
	public void setLastOffset(int lastOffset) {
		// The field defaults to -1 until this is called, and no range check is applied.
		this.lastOffset = lastOffset;
	}
	
	/**
	 * 设置排序索引
	 * 
	 * @param sortIndex 要设置的排序索引
	 */
	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	/**
	 * The directory that the book's sections are named from: for an EPUB the folder of its package
	 * file, inside the archive, e.g. "/sdcard/a.epub:OEBPS/".
	 */
	private String baseDir = "";

	private String encoding;

	public void setBaseDir(String baseDir) {
		this.baseDir = baseDir;
	}

	public String getBaseDir() {
		return this.baseDir;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getEncoding() {
		return this.encoding;
	}

	public String getAuthor() {
		return this.author;
	}

	public String getSummary() {
		return this.summary;
	}

	/** The format of the book's file, e.g. "epub". */
	private String bookFormat;

	public void setBookFormat(String bookFormat) {
		this.bookFormat = bookFormat;
	}

	public String getBookFormat() {
		return this.bookFormat;
	}

	/** The authors named in author, which joins several with '&', ',' or ';'; null without one. */
	public java.util.List<String> getAuthors() {
		if (this.author == null) {
			return null;
		}
		java.util.List<String> authors = new java.util.ArrayList<>();
		for (String name : this.author.split("[&,;\uff0c\u3001]")) {
			if (name.trim().length() > 0) {
				authors.add(name.trim());
			}
		}
		return authors;
	}

	/** The subjects of the book (its tags) joined by spaces; null without any. */
	public String getSubject() {
		if (this.tags == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String tag : this.tags) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(tag);
		}
		return sb.toString();
	}
}
