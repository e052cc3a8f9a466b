/*
 * Converts sync records between the server form (HighlightData, BookmarkData, ProgressData) and
 * the reader's local models (Highlight, Note, BookLayout) by opening the book once in the
 * constructor and turning chapter-relative fractions and character offsets into paragraph and word
 * positions and back. Each chapter is found by ID through the parser, parsed into a Chapter and
 * cached for later calls. The two locate methods return their result through the chapterIndex and
 * charOffset fields, so callers read them right after the call and one instance cannot serve
 * concurrent conversions. The Raw methods copy fields without resolving positions.
 */
package com.netease.service.sync;

import android.content.Context;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.SoftCache;
import com.netease.pris.book.manager.BookDataSource;
import com.netease.pris.book.manager.EpubParser;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.Chapter;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.model.Paragraph;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

public class ServiceSyncMapper implements BookConverter {

    private BookDataSource paginator = new EpubParser();
    private SoftCache<String, Chapter> pageCache;
    /**
     * Output of locatePosition and locateCharPosition: the paragraph index and the character
     * offset within it, valid only after a call that returned true.
     */
    int chapterIndex;
    int charOffset;
    String bookId;
    Context context;

    /**
     * The stored title is decrypted only when the user's record for this book has both a title and
     * an author; otherwise the book is opened with a null title.
     */
    public ServiceSyncMapper(String bookName, String bookPath, MimeType mime, MimeType mimeType, String alignType) {
    	bookId = bookName;
        context = ShareTextHelper.getContext();
        BookLayout book = BookDao.findBookRecord(context, ServiceFacade.getInstance().getUserName(), bookId);
        String title = null;
        if (book != null && book.title != null && book.author != null) {
            title = BookDao.decrypt(book.title, bookName, book.author);
        }
    	paginator.openBook(bookPath, title, bookName, false, false);
    	paginator.getCurrentBook();
    	pageCache = new SoftCache<String, Chapter>();
    }

    /**
     * Chapters are cached under info.author, which also becomes the page title, so
     * toModelHighlight later reads that same value back as the chapter ID.
     */
    private Chapter getPageContent(ChapterInfo info) {
    	Chapter page = pageCache.get(info.author);
    	if (page == null) {
    	    page = paginator.getPageStyle(info);
            if (page != null) {
                page.setTitle(info.author);
                page.setChapterIndex(info.chapterIndex);
                pageCache.put(info.author, page);
            }
    	}
    	return page;
    }

	@Override
	public Highlight toModelHighlight(HighlightData bookmark) {
		Highlight highlight = new Highlight();
		highlight.bookId = bookmark.bookId;
		highlight.selectText = bookmark.selected;
		highlight.markText = bookmark.remark;
		highlight.createTime = TocCache.parseLongOrZero(bookmark.desc);
		highlight.modificationTime = TocCache.parseLongOrZero(bookmark.desc);
		highlight.uploadTime = bookmark.updated;
		// The incoming fraction is divided by the parser's page total, so scale is not the raw
		// percent; toModelHighlightRaw keeps it unchanged.
		highlight.scale = bookmark.percent / (float) paginator.getPageTotal();
		highlight.action = bookmark.action;
		highlight.revision = bookmark.color;
		highlight.serviceId = bookmark.serviceId;
		ChapterInfo info = paginator.getPageByName(bookmark.chapterId);
		if (info == null) return null;
		Chapter page = getPageContent(info);
		if (page == null) return null;
        highlight.beginChapterId = page.getTitle();
        highlight.endChapterId = page.getTitle();
        highlight.beginChapterIndex = page.getChapterIndex();
        highlight.endChapterIndex = page.getChapterIndex();
		// locatePosition overwrites chapterIndex and charOffset, so the start position must be
		// copied out before the end is located.
		if (locatePosition(page, bookmark.startPos) == false) return null;
		highlight.beginParagraph = chapterIndex;
		highlight.beginWord = charOffset;
		if (locatePosition(page, bookmark.endPos) == false) return null;
		highlight.endParagraph = chapterIndex;
		highlight.endWord = charOffset;
		if (highlight.beginParagraph > highlight.endParagraph) return null;
        return highlight;
	}

    @Override
    public HighlightData toDtoHighlight(Highlight highlight) {
        HighlightData bookmark = new HighlightData();
        bookmark.serviceId = highlight.serviceId;
        bookmark.selected = highlight.selectText;
        bookmark.bookId = highlight.bookId;
        bookmark.chapterId = highlight.beginChapterId;
        bookmark.remark = highlight.markText;
        bookmark.updated = highlight.uploadTime;
        bookmark.action = highlight.action;
        bookmark.color = highlight.revision;
        bookmark.platform = 0;
        bookmark.desc = String.valueOf(highlight.modificationTime);
        ChapterInfo info = paginator.getPageByName(highlight.beginChapterId);
        if (info == null) return bookmark;
        Chapter page = getPageContent(info);
        if (page == null) return bookmark;
        int pos = 0;
        // Sums the lengths of the paragraphs before the start paragraph, turning a paragraph and
        // word pair into one chapter-wide offset.
        for (int i = 0; i < highlight.beginParagraph; i++) {
            pos += page.getParagraphCharCount(i);
        }
        bookmark.startPos = pos + highlight.beginWord;
        bookmark.percent = (float)(bookmark.startPos + 1) / page.getCharCount();
        pos = 0;
        for (int i = 0; i < highlight.endParagraph; i++) {
            pos += page.getParagraphCharCount(i);
        }
        bookmark.endPos = pos + highlight.endWord;
        return bookmark;
    }

	@Override
	public Note toModelBookmark(BookmarkData bookmark) {
	    Note note = new Note();
		note.bookId = bookmark.bookId;
		note.style = bookmark.action;
		note.percent = bookmark.percent / (float) paginator.getPageTotal();
		note.syncTime = bookmark.updated;
		note.remark = bookmark.serviceId;
		note.chapterId = bookmark.chapterId;
        note.createTime = TocCache.parseLongOrZero(bookmark.desc);
        note.modificationTime = TocCache.parseLongOrZero(bookmark.desc);
		ChapterInfo info = paginator.getPageByName(bookmark.chapterId);
		if (info == null) return null;
		Chapter page = getPageContent(info);
		if (page == null) return null;
		note.chapterIndex = page.getChapterIndex();
		// This chapter text remains the excerpt only if the located paragraph is missing or the
		// word offset is not inside it.
		note.markText = info.text;
		int sIndex = 0, totalLength = 0;
		// Empty paragraphs count as one character here, the same rule toDtoBookmark and
		// locateCharPosition use, so the fraction maps back to the same spot.
		for (int i = 0; i < page.getParagraphCount(); i++) {
		    Paragraph paragraph = page.getParagraph(i);
		    if (paragraph.getCharTotal() == 0) {
		        totalLength += 1;
		    } else {
		        totalLength += paragraph.getCharTotal();
		    }
		}
        // Subtracting one undoes the +1 added by toDtoBookmark. For example, 200 characters at 0.5
        // gives 100, then index 99, which toDtoBookmark turns back into 100 / 200.
        sIndex = (int)(totalLength * bookmark.percent);
        if (sIndex > 0) sIndex--;
        if (locateCharPosition(page, sIndex) == false)
		    return null;
		note.paragraph = chapterIndex;
		note.word = charOffset;
		Paragraph paragraph = page.getParagraph(note.paragraph);
		if (paragraph != null) {
			int len = paragraph.getCharTotal();
			// The excerpt is at most 15 characters from the located word: in a 20-character
			// paragraph, word 3 gives characters 3 to 17, and word 10 gives the last 10
			// characters.
			if (len > note.word) {
				if (note.word + 15 - 1 < len)
					note.markText = paragraph.getText().substring(note.word, note.word + 15);
				else
					note.markText = paragraph.getText().substring(note.word, len);
			}
		}
	    return note;
	}

    @Override
    public BookmarkData toDtoBookmark(Note note) {
        BookmarkData bookmark = new BookmarkData();
        bookmark.bookId = note.bookId;
        bookmark.action = note.style;
        bookmark.chapterId = note.chapterId;
        bookmark.desc = String.valueOf(note.modificationTime);
        bookmark.platform = 0;
        bookmark.serviceId = note.remark;
        bookmark.updated = note.syncTime;
        ChapterInfo info = paginator.getPageByName(note.chapterId);
        if (info == null) {
            bookmark.percent = 0.0f;
            return bookmark;
        }
        Chapter page = getPageContent(info);
        if (page == null) {
            bookmark.percent = 0.0f;
            return bookmark;
        }
        int currentIndex = 0, totalLength = 0;
        for (int i = 0; i < note.paragraph; i++) {
            Paragraph paragraph = page.getParagraph(i);
            if (paragraph.getCharTotal() == 0) {
                currentIndex += 1;
                totalLength += 1;
            } else {
                currentIndex += paragraph.getCharTotal();
                totalLength += paragraph.getCharTotal();
            }
        }
        currentIndex += note.word;
        // The remaining paragraphs complete the chapter length, so totalLength covers every
        // paragraph whichever one holds the note.
        for (int i = note.paragraph; i < page.getParagraphCount(); i++) {
            Paragraph paragraph = page.getParagraph(i);
            if (paragraph.getCharTotal() == 0) {
                totalLength += 1;
            } else {
                totalLength += paragraph.getCharTotal();
            }
        }
        if (totalLength > 0) {
            bookmark.percent = (float)(currentIndex + 1) / totalLength;
        } else {
            bookmark.percent = 0.0f;
        }
        return bookmark;
    }

	@Override
	public ProgressData toDtoProgress(BookLayout layout) {
        ProgressData progress = new ProgressData();
        progress.chapterId = layout.text;
        progress.bookId = layout.path;
        progress.updated = System.currentTimeMillis();
        progress.totalPercent = layout.spacing;
        ChapterInfo info = paginator.getPageByName(layout.text);
        if (info == null) {
            progress.percent = 0.0f;
            return progress;
        }
        Chapter page = getPageContent(info);
        if (page == null) {
            progress.percent = 0.0f;
            return progress;
        }
        int currentIndex = 0, totalLength = 0;
        for (int i = 0; i < layout.endPage; i++) {
            Paragraph paragraph = page.getParagraph(i);
            if (paragraph.getCharTotal() == 0) {
                currentIndex += 1;
                totalLength += 1;
            } else {
                currentIndex += paragraph.getCharTotal();
                totalLength += paragraph.getCharTotal();
            }
        }
        currentIndex += layout.pageIndex;
        for (int i = layout.endPage; i < page.getParagraphCount(); i++) {
            Paragraph paragraph = page.getParagraph(i);
            if (paragraph.getCharTotal() == 0) {
                totalLength += 1;
            } else {
                totalLength += paragraph.getCharTotal();
            }
        }
        if (totalLength > 0) {
            progress.percent = (float)(currentIndex + 1) / totalLength;
        } else {
            progress.percent = 0.0f;
        }
        return progress;
	}

	@Override
	public BookLayout toModelProgress(ProgressData progress) {
		BookLayout layout = new BookLayout();
		ChapterInfo info = paginator.getPageByName(progress.chapterId);
		if (info == null) return null;
		Chapter page = getPageContent(info);
		if (page == null) return null;
        layout.path = progress.bookId;
        layout.text = progress.chapterId;
        layout.startPage = page.getChapterIndex();
        layout.lineHeight = progress.percent;
        // Whole-book fraction as (chapter index + chapter fraction) / page total: with a page
        // total of 10, chapter index 3 and fraction 0.5 this gives 0.35.
        layout.spacing = layout.lineHeight / (float) paginator.getPageTotal() + (float) page.getChapterIndex() / (float) paginator.getPageTotal();
        layout.totalLength = progress.updated;
        int sIndex = 0, totalLength = 0;
        for (int i = 0; i < page.getParagraphCount(); i++) {
            Paragraph paragraph = page.getParagraph(i);
            if (paragraph.getCharTotal() == 0) {
                totalLength += 1;
            } else {
                totalLength += paragraph.getCharTotal();
            }
        }
        // Subtracting one undoes the +1 added by toDtoProgress.
        sIndex = (int)(totalLength * progress.percent);
        if (sIndex > 0) sIndex--;
        if (locateCharPosition(page, sIndex) == false) {
            return null;
        }
        layout.endPage = chapterIndex;
        layout.pageIndex = charOffset;
		return layout;
	}

	/**
	 * Maps a chapter-wide character offset to a paragraph and offset by walking the paragraphs and
	 * adding their lengths, empty ones adding nothing. An offset landing exactly on a paragraph
	 * end moves to the start of the next non-empty paragraph. With paragraphs of 10, 0 and 5,
	 * offset 10 gives paragraph 2 offset 0, offset 12 gives paragraph 2 offset 2, and offset 15
	 * returns false because no paragraph follows.
	 */
	public boolean locatePosition(Chapter page, int sIndex) {
		int chapterTotal = page.getParagraphCount();
		int currentTotal = 0;
		int index = 0;
		int len = 0;
		boolean finded = false;
		while (index < chapterTotal) {
		    Paragraph paragraph = page.getParagraph(index);
			len = paragraph.getCharTotal();
			if (currentTotal + len == sIndex) {
				//中间的空段落会导致定位到空段落，这里让其停在下一个有内容的段落的开始
				int step = 0;
				len = 0;
				while(len == 0) {
					step++;
					if (index + step < chapterTotal) {
						len = page.getParagraph(index + step).getCharTotal();
					} else {
						break;
					}
				}
				if (len > 0) {
					chapterIndex = index + step;
					charOffset = 0;
					finded = true;
				}
				break;
			} else if (currentTotal + len > sIndex) {
				chapterIndex = index;
				charOffset = sIndex - currentTotal;
				finded = true;
				break;
			} else {
				currentTotal += len;
				index++;
			}
		}
		return finded;
	}

    /**
     * Same walk, but an empty paragraph counts as one character, matching the totals in
     * toModelBookmark and toModelProgress. Since no paragraph counts as zero, an offset at a
     * paragraph's end moves to the very next paragraph, even an empty one. With paragraphs of 10,
     * 0 and 5, offset 10 gives paragraph 1 offset 0.
     */
    private boolean locateCharPosition(Chapter page, int sIndex) {
        int chapterTotal = page.getParagraphCount();
        int currentTotal = 0;
        int index = 0;
        int len = 0;
        boolean finded = false;
        while (index < chapterTotal) {
            Paragraph paragraph = page.getParagraph(index);
            len = paragraph.getCharTotal(); // 不包括空行！
            if (len == 0) {
                len = 1;
            }
            if (currentTotal + len == sIndex) {
                //中间的空段落会导致定位到空段落，这里让其停在下一个有内容的段落的开始
                int step = 0;
                len = 0;
                while(len == 0) {
                    step++;
                    if (index + step < chapterTotal) {
                        len = page.getParagraph(index + step).getCharTotal();
                        len = (len == 0) ? 1 : len;
                    } else {
                        break;
                    }
                }
                if (len > 0) {
                    chapterIndex = index + step;
                    charOffset = 0;
                    finded = true;
                }
                break;
            } else if (currentTotal + len > sIndex) {
                chapterIndex = index;
                charOffset = sIndex - currentTotal;
                finded = true;
                break;
            } else {
                currentTotal += len;
                index++;
            }
        }
        return finded;
    }

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	public void close() {
		paginator.close();
		paginator = null;
		pageCache.clear();
		pageCache = null;
	}

    @Override
    public Highlight toModelHighlightRaw(HighlightData bookmark) {
        Highlight highlight = new Highlight();
        highlight.bookId = bookmark.bookId;
        highlight.selectText = bookmark.selected;
        highlight.markText = bookmark.remark;
        highlight.createTime = TocCache.parseLongOrZero(bookmark.desc);
        highlight.modificationTime = TocCache.parseLongOrZero(bookmark.desc);
        highlight.uploadTime = bookmark.updated;
        highlight.scale = bookmark.percent;
        highlight.action = bookmark.action;
        highlight.revision = bookmark.color;
        highlight.serviceId = bookmark.serviceId;
        highlight.beginChapterId = bookmark.chapterId;
        highlight.beginWord = bookmark.startPos;
        highlight.endWord = bookmark.endPos;
        highlight.endChapterId = "";
        ChapterInfo info = paginator.getPageByName(bookmark.chapterId);
        if (info != null) {
            highlight.beginChapterIndex = info.chapterIndex;
        }
        return highlight;
    }

    @Override
    public Note toModelBookmarkRaw(BookmarkData bookmark) {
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

    @Override
    public HighlightData toDtoHighlightRaw(Highlight highlight) {
        HighlightData bookmark = new HighlightData();
        bookmark.bookId = highlight.bookId;
        bookmark.selected = highlight.selectText;
        bookmark.remark = highlight.markText;
        bookmark.updated = highlight.uploadTime;
        bookmark.percent = highlight.scale;
        bookmark.action = highlight.action;
        bookmark.color = highlight.revision;
        bookmark.serviceId = highlight.serviceId;
        bookmark.chapterId = highlight.beginChapterId;
        bookmark.startPos = highlight.beginWord;
        bookmark.endPos = highlight.endWord;
        bookmark.desc = String.valueOf(highlight.modificationTime);
        return bookmark;
    }

    @Override
    public BookmarkData toDtoBookmarkRaw(Note note) {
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
}
