/*
 * Acts as the container the reader fills chapter by chapter. addChapter numbers each TextBlock by
 * its slot and grows the running char total that getProgress divides by. addHighlight maps word
 * positions to char-list offsets only for ends that lie in currentChapter, so setCurrentChapter
 * has to come first. clear recycles every block before emptying the lists; the style sheets, title
 * and current chapter survive it.
 */
package com.netease.pris.book.model;

import com.netease.pris.book.formats.html2.StyleSheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the chapters of the current book, plus its highlights, extra pages, 《》 book names and two
 * style sheets. totalCharCount is the sum of the chapters' char list sizes plus any addCharCount
 * amounts.
 */
public class BookContent extends BookStatus {
	private String bookTitle;
	private int currentChapter;
	private int totalCharCount = 0;
	private List<TextBlock> chapters = new ArrayList<TextBlock>();
	private List<Highlight> highlights = new ArrayList<Highlight>();
	private List<PageInfo> extras = new ArrayList<PageInfo>();
	private List<BookNameRange> bookNames = new ArrayList<BookNameRange>();
	private StyleSheet leftRegion = new StyleSheet();
	private StyleSheet rightRegion = new StyleSheet();

	public void clear() {
		Iterator<TextBlock> iter = chapters.iterator();
		while (iter.hasNext()) {
			iter.next().recycle();
		}

		chapters.clear();
		totalCharCount = 0;
		highlights.clear();
		extras.clear();
		bookNames.clear();
	}

	/** The id of the chapter this content holds. */
	private String id;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setBookTitle(String title) {
		bookTitle = title;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setCurrentChapter(int current) {
		currentChapter = current;
	}

	public int getCurrentChapter() {
		return currentChapter;
	}

	public int getChapterCount() {
		return chapters.size();
	}

	public TextBlock getChapter(int index) {
		return (index >= 0 && index < chapters.size()) ? chapters.get(index) : null;
	}

	/**
	 * Compares case-insensitively against each chapter's note. A miss returns 0, the same as a
	 * match on the first chapter.
	 */
	public int findChapterIndex(String id) {
		int index = 0;
		for (index = 0; index < chapters.size(); index++) {
			if (id.equalsIgnoreCase(chapters.get(index).getNote())) {
				return index;
			}
		}

		return 0;
	}
	
	public int getChapterLength(int index) {
		// getChapter gives null for an out-of-range index, so this throws NullPointerException in
		// that case.
		return getChapter(index).getLength();
	}

	public void addExtra(PageInfo page) {
		// Each extra's chapterOffset is its position in the list, so the third extra added gets 2.
		// Numbering restarts at 0 after clearExtras or clear.
		page.chapterOffset = extras.size();
		extras.add(page);
	}

	public int getExtraCount() {
		return extras.size();
	}

	public List<PageInfo> getExtras() {
		return extras;
	}

	public void clearExtras() {
		extras.clear();
	}

	public void addChapter(TextBlock block) {
		// The total counts char-list entries, including comment markers already inserted by
		// addComments. Markers added after this call are not counted.
		block.index = chapters.size();
		chapters.add(block);

		totalCharCount += block.getCharListSize();
	}

	public void addCharCount(int count) {
		totalCharCount += count;
	}

	public void addHighlight(Highlight highlight) {
		try {
			// The block is looked up by beginParagraph. The scan takes the first displayable char
			// whose position equals beginWord, so comment markers, at position -1, are skipped but
			// still count in the offset. If nothing matches, beginOffset keeps its old value.
			if (highlight.beginChapterIndex == currentChapter) {
				TextBlock chapter = getChapter(highlight.beginParagraph);
				int count = chapter.getCharListSize();
				for (int i = 0; i < count; i++) {
					CharInfo ci = chapter.getChar(i);
					if (ci.isDisplayable() && ci.position == highlight.beginWord) {
						highlight.beginOffset = i;
						break;
					}
				}
			}

			if (highlight.endChapterIndex == currentChapter) {
				TextBlock chapter = getChapter(highlight.endParagraph);
				int count = chapter.getCharListSize();
				for (int i = 0; i < count; i++) {
					CharInfo ci = chapter.getChar(i);
					if (ci.isDisplayable() && ci.position == highlight.endWord) {
						highlight.endOffset = i;
						break;
					}
				}
			}
			// Reached only if both lookups succeeded. A null chapter throws, the exception is
			// printed below, and the highlight is not stored.
			highlights.add(highlight);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int getTotalCharCount() {
		return totalCharCount;
	}

	public List<Highlight> getHighlights() {
		return highlights;
	}

	public void removeHighlight(Highlight highlight) {
		highlights.remove(highlight);
	}

	public void clearHighlights() {
		highlights.clear();
	}

	public List<BookNameRange> getBookNames() {
		return bookNames;
	}

	public void addBookName(BookNameRange bookName) {
		bookNames.add(bookName);
	}

	public float getProgress(int chapter, int offset) {
		int preceding = 0;

		for (int i = 0; i < chapter; i++) {
			preceding += getChapter(i).getCharListSize();
		}

		// Example: two chapters with 100 and 300 entries give a total of 400. Chapter 1 at offset
		// 50 yields (50 + 100) / 400 = 0.375. A zero total returns 0 instead of dividing.
		return totalCharCount != 0 ? (float) (offset + preceding) / (float) totalCharCount : 0;
	}

	public StyleSheet getLeftRegion() {
		return leftRegion;
	}

	public StyleSheet getRightRegion() {
		return rightRegion;
	}

	public List<Highlight> findHighlights(Highlight start) {
		List<Highlight> result = new ArrayList<Highlight>();
		Iterator<Highlight> iter = highlights.iterator();
		while (iter.hasNext()) {
			Highlight hl = iter.next();
			if (hl.isIncludedIn(start)) {
				result.add(hl);
			}
		}
		// Returns null rather than an empty list when nothing matches.
		return result.size() > 0 ? result : null;
	}
}
