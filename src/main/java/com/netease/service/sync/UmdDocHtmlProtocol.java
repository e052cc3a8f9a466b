/*
 * Maps sync positions for local UMD, DOC, HTML/HTM and XHTML books between absolute offsets over
 * the whole book and model positions (page, block within page, offset within block). The
 * constructor picks a parser by content type and opens the book. loadSpineWordNum then fills
 * per-page character lengths and word counts. Highlights are measured in characters; bookmarks and
 * progress use word counts, where an empty block counts as one word. seekCharOffset and
 * seekWordOffset write their result into the chapterId, chapterIndex, blockIndex and charOffset
 * fields, which callers read right after, and parsed pages are cached by ChapterInfo.author.
 */
package com.netease.service.sync;

import android.content.Context;

import com.netease.Log.Logger;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.SoftCache;
import com.netease.pris.book.manager.BookDataSource;
import com.netease.pris.book.manager.DocParser;
import com.netease.pris.book.manager.HtmlParser;
import com.netease.pris.book.manager.ParsedBookManager;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.manager.XhtmlBookLoader;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.ChapterRef;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.model.TextBlock;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

import java.util.Vector;

public class UmdDocHtmlProtocol implements BookConverter{

	String bookId;
	String chapterId;
	/**
	 * chapterIndex, blockIndex and charOffset are the output of the last seek. Each seek
	 * overwrites them, so a caller must copy them before seeking again, as toModelHighlight does
	 * between start and end.
	 */
	int chapterIndex;
	int blockIndex;
	int charOffset;
	int totalBlockLength = 0;//UMD、DOC、HTML统一度量
	Vector<Integer> blockLengths;//UMD、DOC、HTML统一度量
	/**
	 * Sum of blockWordCounts; the divisor for bookmark and progress percents.
	 */
	int totalWordCount = 0;
	Vector<Integer> blockWordCounts;
	Context context;
	private BookDataSource bookManager;
	/**
	 * Parsed pages keyed by ChapterInfo.author, filled through getCachedChapter.
	 */
	private SoftCache<String, BookContent> chapterCache;
	
	/**
	 * 构造协议转换类
	 */
	public UmdDocHtmlProtocol(String bookId, String path,  MimeType bookFormat, MimeType contentFormat, String extra) {
		// For an unsupported format pair the manager is null: no book is opened, blockLengths
		// stays null and isAvailable reports false.
		bookManager = createBookManager(bookFormat, contentFormat, extra);
		this.bookId = bookId;

		context = ShareTextHelper.getContext();
		// The stored book record's title and author are passed to BookDao.decrypt, and the result
		// goes to openBook as the owner; with no full record the owner is null.
		BookLayout bl = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(), this.bookId);
		String owner = null;
		if (null != bl && null != bl.title && null != bl.author) {
			owner = BookDao.decrypt(bl.title, bookId, bl.author);
		}
		if (null != bookManager) {
			bookManager.openBook(path, owner, this.bookId, false, false);
			bookManager.getCurrentBook();
			
			loadSpineWordNum();
		}
		
		chapterCache = new SoftCache<String, BookContent>();
	}
	
	/**
	 * The stored spine row, named after bookId, holds per-page lengths and word counts as
	 * "l1,l2,...#w1,w2,...", for example "120,0#100,1". Only the first returned row is read.
	 * Without a row, the counts are computed from the parser and stored so the next open reads
	 * them back.
	 */
	private void loadSpineWordNum(){//加载各页的字符长度和字数
		Logger.log("UmdAndDocAndHtmlProtocolHelp", "UmdAndDocAndHtmlProtocolHelp loadSpineWordNum begin");
		blockLengths = new Vector<Integer>();
		blockWordCounts = new Vector<Integer>();
		ChapterRef[] bookBlocks = BookDao.queryBookBlocks(context, ServiceFacade.getInstance().getUserName(), bookId);
		if (null != bookBlocks) {
			Logger.log("UmdAndDocAndHtmlProtocolHelp", "UmdAndDocAndHtmlProtocolHelp bookBlocks[0].mBlocks:" + bookBlocks[0].href);
			// Splitting with limit -1 keeps the part after '#' even when it is empty. Empty
			// entries are then skipped.
			String[] parts = bookBlocks[0].href.split("#", -1);
			String[] lengthStrs = parts[0].split(",");
			for (String lengthStr : lengthStrs) {
				if (lengthStr.length() == 0) continue;
				int l = Integer.parseInt(lengthStr);
				totalBlockLength += l;
				blockLengths.add(l);
			}
			String[] wordNumStrs = parts[1].split(",");
			for (String wordNumStr : wordNumStrs) {
				if (wordNumStr.length() == 0) continue;
				int w = Integer.parseInt(wordNumStr);
				totalWordCount += w;
				blockWordCounts.add(w);
			}
		} else{
			// A page whose section is null counts zero characters and zero words. A page with
			// blocks of lengths 5, 0 and 7 counts 13 words, because the empty block counts as one.
			int pageTotal = bookManager.getPageTotal();
			StringBuffer lengthBuffer = new StringBuffer();
			StringBuffer wordbuffer = new StringBuffer();
			for (int i = 0; i < pageTotal; i++) {
				ChapterInfo chapter = bookManager.getPageAt(i);
				BookContent content = bookManager.findSection(chapter);
				int wordCount = 0;//标签的长度为0,认为字数为一 
				for (int j = 0; null != content && j < content.getChapterCount(); j++) {
					int l = content.getChapter(j).getLength();
					if (l == 0) wordCount++;
					else wordCount += l;
				}
				int totalCharCount = null != content ? content.getTotalCharCount() : 0;
				totalBlockLength += totalCharCount;
				totalWordCount += wordCount;
				blockLengths.add(totalCharCount);
				blockWordCounts.add(wordCount);

				lengthBuffer.append(totalCharCount);
				if (i != pageTotal - 1) {
					lengthBuffer.append(",");
				}
				wordbuffer.append(wordCount);
				if (i != pageTotal - 1) {
					wordbuffer.append(",");
				}
			}
			ChapterRef spine = new ChapterRef();
			spine.name = bookId;
			spine.href = lengthBuffer.toString() + "#" + wordbuffer.toString();
			BookDao.insertBookBlock(context, ServiceFacade.getInstance().getUserName(), spine);
		}
		Logger.log("UmdAndDocAndHtmlProtocolHelp", "UmdAndDocAndHtmlProtocolHelp loadSpineWordNum finish");
	}
	
	/**
	 * Sets the section's title to chapter.author and its current chapter to chapter.chapterIndex
	 * before caching it. The seeks later read that title back as chapterId. A null section is
	 * returned without caching, so the next call asks the parser again.
	 */
	private BookContent getCachedChapter(ChapterInfo chapter) {
		BookContent section = chapterCache.get(chapter.author);
		if (null == section) {
			section = bookManager.findSection(chapter);
			if (null != section) {
				section.setBookTitle(chapter.author);
				section.setCurrentChapter(chapter.chapterIndex);
				chapterCache.put(chapter.author, section);
			}
		}
		return section;
	}
	/**
	 * Only a LOCAL_FILE book is handled, with one parser per content type; any other pair yields
	 * null.
	 */
	public BookDataSource createBookManager(MimeType bookFormat, MimeType contentFormat, String extra) {
		if (bookFormat.equals(MimeType.LOCAL_FILE) && contentFormat.equals(MimeType.UMD)) {
			return new ParsedBookManager();
		} else if (bookFormat.equals(MimeType.LOCAL_FILE) && contentFormat.equals(MimeType.DOC)) {
			return new DocParser();
		} else if (bookFormat.equals(MimeType.LOCAL_FILE) && (contentFormat.equals(MimeType.HTML) || contentFormat.equals(MimeType.HTM))) {
			return new HtmlParser();
		} else if (bookFormat.equals(MimeType.LOCAL_FILE) && contentFormat.equals(MimeType.XHTML)) {
			return new XhtmlBookLoader();
		}
		return null;
	}
	
	@Override
	public boolean isAvailable() {
		return null != bookManager;
	}
	
	/**
	 * Resolves startPos and endPos as character offsets and returns null if either seek fails.
	 * scale is the position within the begin page divided by the page count.
	 */
	@Override
	public Highlight toModelHighlight(HighlightData bookmark) {
		Highlight note = new Highlight();
		
		note.bookId = bookmark.bookId;
		note.selectText = bookmark.selected;
		note.markText = bookmark.remark;
		// Both times are taken from desc.
		note.createTime = TocCache.parseLongOrZero(bookmark.desc);
		note.modificationTime = TocCache.parseLongOrZero(bookmark.desc);
		note.uploadTime = bookmark.updated;
		note.action = bookmark.action;
		note.revision = bookmark.color;
		note.serviceId = bookmark.serviceId;
		if (seekCharOffset(bookmark.startPos)) {
			note.beginChapterId = this.chapterId;
			note.beginChapterIndex = this.chapterIndex;
			note.beginParagraph = this.blockIndex;
			note.beginWord = this.charOffset;
			int lengthCount = bookmark.startPos;
			for (int i = 0; i < note.beginChapterIndex; i++) {
				lengthCount -= blockLengths.get(i);
			}
			// Example: startPos 250 with blockLengths [200, 100] over 2 pages seeks to page 1,
			// leaving 250 - 200 = 50, so scale = 51 / 100 / 2 = 0.255.
			note.scale = (float)(lengthCount+1)/blockLengths.get(note.beginChapterIndex)/bookManager.getPageTotal();
		} else {
			return null;
		}
		if (seekCharOffset(bookmark.endPos)) {
			note.endChapterId = this.chapterId;
			note.endChapterIndex = this.chapterIndex;
			note.endParagraph = this.blockIndex;
			note.endWord = this.charOffset;
		} else {
			return null;
		}
		return note;
	}
	
	/**
	 * Copies fields like toDtoHighlightRaw in reverse, with no seeking; the stored offsets go
	 * straight into beginWord and endWord.
	 */
	@Override
	public Highlight toModelHighlightRaw(HighlightData bookmark) {
		Highlight note = new Highlight();
		
		note.bookId = bookmark.bookId;
		note.selectText = bookmark.selected;
		note.markText = bookmark.remark;
		note.createTime = TocCache.parseLongOrZero(bookmark.desc);
		note.modificationTime = TocCache.parseLongOrZero(bookmark.desc);
		note.uploadTime = bookmark.updated;
		note.scale = bookmark.percent;//progress
		note.action = bookmark.action;
		note.revision = bookmark.color;
		note.serviceId = bookmark.serviceId;
		note.beginChapterId = bookmark.chapterId;
		note.beginWord = bookmark.startPos;
		note.endWord = bookmark.endPos;
		
		note.endChapterId = "";//end info

		return note;
	}
	
	/**
	 * Turns begin and end positions into absolute character offsets. Each offset is the lengths of
	 * the earlier pages, plus the earlier blocks in the page, plus the word offset. The page is
	 * chosen by index when it is non-negative, otherwise by name.
	 */
	@Override
	public HighlightData toDtoHighlight(Highlight note) {
		HighlightData bookmark = new HighlightData();
		
		bookmark.serviceId = note.serviceId;
		bookmark.selected = note.selectText;
		bookmark.bookId = note.bookId;
		bookmark.remark = note.markText;
		bookmark.updated = note.uploadTime;
		bookmark.action = note.action;
		bookmark.color = note.revision;
		bookmark.platform = 0;
		bookmark.desc = String.valueOf(note.modificationTime);
		
		//start info
		ChapterInfo chapter = note.beginChapterIndex>=0?bookManager.getPageAt(note.beginChapterIndex):bookManager.getPageByName(note.beginChapterId);
		BookContent content = getCachedChapter(chapter);
		int length = 0;
		for(int i = 0; i < bookManager.getPageTotal(); i++){
			// Pages are matched by identity with the instance getPageAt returns. If none matches,
			// every page's length is added.
			if(bookManager.getPageAt(i)==chapter)
				break;
			length += blockLengths.get(i);
		}
		for (int i = 0; i < note.beginParagraph; i++) {
			length += content.getChapterLength(i);
		}
		length += note.beginWord;
		bookmark.startPos = length;
		// Example: an earlier page of 200, earlier blocks of 30 and 20, and beginWord 5 give
		// startPos 255 and percent 256 / totalBlockLength. The end offset gets no percent.
		bookmark.percent = (float)(length+1)/totalBlockLength;
		
		//end info
		chapter = note.endChapterIndex>=0?bookManager.getPageAt(note.endChapterIndex):bookManager.getPageByName(note.endChapterId);
		content = getCachedChapter(chapter);
		length = 0;
		for(int i = 0; i < bookManager.getPageTotal(); i++){
			if(bookManager.getPageAt(i)==chapter)
				break;
			length+=blockLengths.get(i);
		}
		for (int i = 0; i < note.endParagraph; i++) {
			length += content.getChapterLength(i);
		}
		length += note.endWord;
		bookmark.endPos = length;
		return bookmark;
	}
	
	@Override
	public HighlightData toDtoHighlightRaw(Highlight note) {
		HighlightData bookmark = new HighlightData();
		
		bookmark.bookId = note.bookId;
		bookmark.selected = note.selectText;
		bookmark.remark = note.markText;
		bookmark.updated = note.uploadTime;
		bookmark.percent = note.scale;//progress
		bookmark.action = note.action;
		bookmark.color = note.revision;
		bookmark.serviceId = note.serviceId;
		bookmark.chapterId = note.beginChapterId;
		bookmark.startPos = note.beginWord;
		bookmark.endPos = note.endWord;
		
		bookmark.desc = String.valueOf(note.modificationTime);

		return bookmark;
	}
	
	/**
	 * Resolves the stored fraction to a word offset and returns null when the seek fails. percent
	 * becomes the position within the page divided by the page count.
	 */
	@Override
	public com.netease.pris.book.model.Note toModelBookmark(BookmarkData bookmark) {
		Note note = new Note();
		note.bookId = bookmark.bookId;
		note.style = bookmark.action;
		note.syncTime = bookmark.updated;
		note.remark = bookmark.serviceId;
		note.markText = "";
		note.createTime = TocCache.parseLongOrZero(bookmark.desc);
		note.modificationTime = TocCache.parseLongOrZero(bookmark.desc);
		
		// Inverts the (words + 1) / total of toDtoBookmark. Example: total 1000 and progress 0.5
		// give 500, then 499. A zero result stays zero.
		int wordCount = ((int)(totalWordCount * bookmark.percent));
		if(wordCount>0)
			wordCount--;
		if (seekWordOffset(wordCount)) {
			note.chapterId = this.chapterId;
			note.chapterIndex = this.chapterIndex;
			note.paragraph = this.blockIndex;
			note.word = this.charOffset;
			for (int i = 0; i < note.chapterIndex; i++) {
				wordCount -= blockWordCounts.get(i);
			}
			// Example: word 499 with blockWordCounts [300, 400] over 2 pages lands in page 1,
			// leaving 499 - 300 = 199, so percent = 200 / 400 / 2 = 0.25.
			note.percent = (float)(wordCount+1)/blockWordCounts.get(note.chapterIndex)/bookManager.getPageTotal();
			ChapterInfo chapter = bookManager.getPageAt(note.chapterIndex);
			if(null!=chapter) {
				BookContent content = getCachedChapter(chapter);
				if(null!=content) {
					TextBlock paragraph = content.getChapter(note.paragraph);
					if(null!=paragraph) {
						int length = paragraph.getLength();
						// The mark text is at most 15 characters starting at charOffset, and shorter
						// near the block end. It stays empty when the block is not found.
						if (length > note.word) {//标题最多取15个字
							if(note.word+15-1 < length)
								note.markText = paragraph.getText().substring(note.word, note.word+15);
							else
								note.markText = paragraph.getText().substring(note.word, length);
						}
					}
				}
			}
		} else {
			return null;
		}
		return note;
	}
	
	/**
	 * Copies fields without seeking. chapterIndex -1 marks a chapter not resolved, which the
	 * non-raw conversions then look up by chapterId.
	 */
	@Override
	public com.netease.pris.book.model.Note toModelBookmarkRaw(BookmarkData bookmark) {
		Note note = new Note();
		note.bookId = bookmark.bookId;
		note.style = bookmark.action;
		note.percent = bookmark.percent;
		note.syncTime = bookmark.updated;
		note.remark = bookmark.serviceId;
		note.markText = "";
		note.chapterId = bookmark.chapterId;
		note.chapterIndex = -1;
		note.createTime = TocCache.parseLongOrZero(bookmark.desc);
		note.modificationTime = TocCache.parseLongOrZero(bookmark.desc);

		return note;
	}
	
	/**
	 * Counts words before the position in the same measure as loadSpineWordNum: earlier pages,
	 * then earlier blocks (empty ones as one), then the word offset. chapterId is not written into
	 * the record.
	 */
	@Override
	public BookmarkData toDtoBookmark(com.netease.pris.book.model.Note note) {
		BookmarkData bookmark = new BookmarkData();
		
		bookmark.action = note.style;
		bookmark.bookId = note.bookId;
		bookmark.desc = String.valueOf(note.modificationTime);
		bookmark.platform = 0;
		bookmark.serviceId = note.remark;
		bookmark.updated = note.syncTime;
		
		ChapterInfo chapter = note.chapterIndex >=0 ? bookManager.getPageAt(note.chapterIndex) : bookManager.getPageByName(note.chapterId);
		BookContent content = getCachedChapter(chapter);
		int wordCount = 0;
		for(int i = 0; i < bookManager.getPageTotal(); i++){
			if(bookManager.getPageAt(i)==chapter)
				break;
			wordCount += blockWordCounts.get(i);
		}
		for (int i = 0; i < note.paragraph; i++) {
			int blockWordCount = content.getChapterLength(i);
			if(blockWordCount==0){
				wordCount++;
			} else {
				wordCount += blockWordCount;
			}
		}
		wordCount += note.word;	
		// Example: 300 words in earlier pages, earlier blocks of 10 and 0, and word 4 give 315, so
		// percent = 316 / totalWordCount.
		bookmark.percent = (float)(wordCount+1)/totalWordCount;
		return bookmark;
	}
	
	@Override
	public BookmarkData toDtoBookmarkRaw(com.netease.pris.book.model.Note note) {
		BookmarkData bookmark = new BookmarkData();
		
		bookmark.bookId = note.bookId;
		bookmark.action = note.style;
		bookmark.percent = note.percent;
		bookmark.updated = note.syncTime;
		bookmark.serviceId = note.remark;
		bookmark.chapterId = note.chapterId;
		bookmark.desc = String.valueOf(note.modificationTime);

		return bookmark;
	}
	
	/**
	 * Uses the same word seek as toModelBookmark. startPage holds the page index, endPage the
	 * block index, pageIndex the offset within the block and text the chapter id. Returns null
	 * when the seek fails.
	 */
	@Override
	public BookLayout toModelProgress(ProgressData page) {
		BookLayout progress = new BookLayout();
		
		progress.path = page.bookId;
		
		int wordCount = ((int)(totalWordCount * page.percent));
		if(wordCount>0)
			wordCount--;
		if (seekWordOffset(wordCount)) {
			progress.text = this.chapterId;
			progress.startPage = this.chapterIndex;
			progress.endPage = this.blockIndex;
			progress.pageIndex = this.charOffset;
			for (int i = 0; i < progress.startPage; i++) {
				wordCount -= blockWordCounts.get(i);
			}
			// lineHeight is the fraction of this page, and scale divides it by the
			// page count. spacing keeps the incoming fraction.
			progress.lineHeight = (float)(wordCount+1)/blockWordCounts.get(progress.startPage);
			progress.scale =  progress.lineHeight/bookManager.getPageTotal();
			progress.spacing = page.percent;
			progress.totalLength = page.updated;
		} else {
			return null;
		}

		return progress;
	}
	
	/**
	 * Reverses toModelProgress: startPage, endPage and pageIndex are read back as page, block and
	 * offset and summed into a word count, so percent is (words + 1) / totalWordCount.
	 */
	@Override
	public ProgressData toDtoProgress(BookLayout progress) {
		ProgressData page = new ProgressData();
		
		page.bookId = progress.path;
		// Stamps the current time rather than progress.totalLength.
		page.updated = System.currentTimeMillis();
		page.totalPercent = progress.spacing;
		
		ChapterInfo chapter = progress.startPage>=0?bookManager.getPageAt(progress.startPage):bookManager.getPageByName(progress.text);
		BookContent content = getCachedChapter(chapter);
		int wordCount = 0;
		for(int i = 0; i < bookManager.getPageTotal(); i++){
			if(bookManager.getPageAt(i)==chapter)
				break;
			wordCount += blockWordCounts.get(i);
		}
		for (int i = 0; i < progress.endPage; i++) {
			int blockWordCount = content.getChapterLength(i);
			if(blockWordCount==0){
				wordCount++;
			} else {
				wordCount += blockWordCount;
			}
		}
		wordCount += progress.pageIndex;
		
		page.percent = (float)(wordCount+1)/totalWordCount;
		return page;
	}
		
	/**
	 * Walks the pages, adding their lengths, to find the one holding the offset, then walks its
	 * blocks the same way. Returns false past the end, or when no non-empty page or block follows.
	 * Example: blockLengths [200, 100] and offset 250 give page 1, position 50. With blocks 30 and
	 * 40 that is block 1, charOffset 20.
	 */
	private boolean seekCharOffset(int charOffset) {
		int count = 0;
		
		int spineCount = blockLengths.size();
		for (int i = 0; i < spineCount; i++) {
			int length = blockLengths.get(i);
			// An offset that equals a page's end lands at the start of the next non-empty page,
			// not at the end of this one. Offset 0 likewise skips empty leading pages.
			if (count + length == charOffset) {
				int nextBlockLength = 0;
				while (nextBlockLength == 0) {//该Chapter的章节长度为0, 自动取下一章
					if (++i >= spineCount) break;
					nextBlockLength = blockLengths.get(i);
				}
				if (nextBlockLength > 0) {
					this.chapterIndex = i;
					ChapterInfo chapter = bookManager.getPageAt(chapterIndex);
					if(null==chapter)
						return false;
					BookContent content = getCachedChapter(chapter);
					if(null==content)
						return false;
					this.chapterId = content.getBookTitle();
					
					int blockLength = 0;
					for (int j = 0, n = content.getChapterCount(); j < n; j++) {
						// Takes the first block with positive length. A negative length ends the
						// search as a failure.
						if ((blockLength = content.getChapter(j).getLength()) > 0) {//章节内的标签长度为0,则继续寻找blockIndex
							this.blockIndex = j;
							this.charOffset = 0;
							return true;
						} else if (blockLength < 0) {
							return false;
						}
					}
					return false;
				} else {
					return false;
				}
			} else if (count + length > charOffset) {
				this.chapterIndex = i;
				ChapterInfo chapter = bookManager.getPageAt(chapterIndex);
				if(null==chapter)
					return false;
				BookContent content = getCachedChapter(chapter);
				if(null==content)
					return false;
				this.chapterId = content.getBookTitle();
				
				int pos = charOffset - count;
				int blockCount = content.getChapterCount();
				int blockPos = 0;
				for (int j = 0; j < blockCount; j++) {
					TextBlock block = content.getChapter(j);
					// On a block boundary the position moves to offset 0 of the next non-empty
					// block in the same page; with none left the seek fails.
					if (block.getLength() + blockPos == pos) {
						int nextBlockLength = 0;
						while (nextBlockLength == 0) {//章节内的标签长度为0, 自动取下一标签
							if (++j >= blockCount) break;
							nextBlockLength = content.getChapter(j).getLength();
						}
						if (nextBlockLength > 0) {
							this.blockIndex = j;
							this.charOffset = 0;
							return true;
						} else {
							return false;
						}
					} else if (block.getLength() + blockPos > pos) {
						this.blockIndex = j;
						this.charOffset = pos - blockPos;
						return true;
					} else if (block.getLength() + blockPos < pos) {
						blockPos += block.getLength();
					}
				}
				return false;
			} else if (count + length < charOffset) {
				count += length;
			}
		}
		return false;
	}

	/**
	 * Same walk as seekCharOffset but over word counts, and an empty block counts as one word. At
	 * a page end the skip loop turns a zero count into one, so it always takes the very next page,
	 * empty or not, and lands on its first block, provided that page has blocks.
	 */
	private boolean seekWordOffset(int wordOffset) {
		int count = 0;
		
		int spineCount = blockWordCounts.size();
		for (int i = 0; i < spineCount; i++) {
			int length = blockWordCounts.get(i);
			if (count + length == wordOffset) {
				int nextBlockLength = 0;
				while (nextBlockLength == 0) {//该Chapter的章节Word数为0, 自动取下一章
					if (++i >= spineCount) break;
					nextBlockLength = blockWordCounts.get(i);
					if(nextBlockLength == 0)
						nextBlockLength = 1;
				}
				if (nextBlockLength > 0) {
					this.chapterIndex = i;
					ChapterInfo chapter = bookManager.getPageAt(chapterIndex);
					if(null==chapter)
						return false;
					BookContent content = getCachedChapter(chapter);
					if(null==content)
						return false;
					this.chapterId = content.getBookTitle();
					
					int n = content.getChapterCount();
					int j = -1;
					int blockLength = 0;
					while (blockLength == 0 && ++j < n) {//标签长度为0时按一个字计
						blockLength = content.getChapter(j).getLength();
						if(blockLength == 0){
							blockLength = 1;
						}
					}
					if (blockLength > 0) {
						this.blockIndex = j;
						this.charOffset = 0;
						return true;
					}
					return false;
				} else {
					return false;
				}
			} else if (count + length > wordOffset) {
				this.chapterIndex = i;
				ChapterInfo chapter = bookManager.getPageAt(chapterIndex);
				if(null==chapter)
					return false;
				BookContent content = getCachedChapter(chapter);
				if(null==content)
					return false;
				this.chapterId = content.getBookTitle();
				
				int pos = wordOffset - count;
				int blockCount = content.getChapterCount();
				int blockPos = 0;
				for (int j = 0; j < blockCount; j++) {
					TextBlock block = content.getChapter(j);
					int wBlockLength = block.getLength();
					if(wBlockLength == 0)
						wBlockLength = 1;
					// With empty blocks counted as one, a boundary always moves to the immediately
					// following block; it fails only when no block follows.
					if (blockPos + wBlockLength == pos) {
						int nextBlockLength = 0;
						while (nextBlockLength == 0) {//章节内的标签长度为0, 自动取下一段落
							if (++j >= blockCount) break;
							nextBlockLength = content.getChapter(j).getLength();
							if(nextBlockLength == 0)
								nextBlockLength = 1;
						}
						if (nextBlockLength > 0) {
							this.blockIndex = j;
							this.charOffset = 0;
							return true;
						} else {
							return false;
						}
					} else if (blockPos + wBlockLength > pos) {
						this.blockIndex = j;
						this.charOffset = pos - blockPos;
						return true;
					} else if (blockPos + wBlockLength < pos) {
						blockPos += wBlockLength;
					}
				}
				return false;
			} else if (count + length < wordOffset) {
				count += length;
			}
		}
		return false;
	}

	/**
	 * Closes the parser and drops the cache. Conversions that use the parser must not be called
	 * afterwards.
	 */
	@Override
	public void close() {
		if (null != bookManager) {
			bookManager.close();
			bookManager = null;
		}
		chapterCache.clear();
		chapterCache = null;
	}

}
