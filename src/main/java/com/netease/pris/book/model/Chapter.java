/*
 * Collects a chapter's paragraphs, highlights, pages and book-name ranges, all tied to one chapter
 * index. Paragraphs are appended in order and numbered by position. The chapter char count grows
 * by each paragraph's entry count, and getProgress divides by it. addHighlight turns stored text
 * indexes into entry offsets. clearContent releases paragraph bitmaps and empties all four lists
 * but keeps the title, index and metrics.
 */
package com.netease.pris.book.model;

import com.netease.pris.book.formats.html2.StyleSheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a chapter's paragraphs, highlights, laid-out pages and 《》 book names. The chapter index links
 * highlights and lines to it.
 */
public class Chapter extends BookStatus {
    
    // 章节索引
    private int chapterIndex;
    
    private String title;
    
    /**
     * Sum of getCharCountTotal over the added paragraphs, so comment markers and image entries are
     * counted as well as text characters.
     */
    private int charCount = 0;
    
    private List<Paragraph> paragraphs = new ArrayList<Paragraph>();
    
    private List<Highlight> highlights = new ArrayList<Highlight>();
    
    private List<EpubPageInfo> pages = new ArrayList<EpubPageInfo>();
    
    private List<BookNameRange> bookNames = new ArrayList<BookNameRange>();
    
    private StyleSheet leftMetrics = new StyleSheet();
    
    private StyleSheet rightMetrics = new StyleSheet();
    
    public void clearContent() {
      // Bitmaps are recycled before the list is cleared, because nothing here can reach them
      // afterwards; recycleBitmaps also drops each paragraph's lines.
      Iterator<Paragraph> it = paragraphs.iterator();
      while (it.hasNext()) {
        Paragraph p = it.next();
        p.recycleBitmaps();
      }
      
      paragraphs.clear();
      charCount = 0;
      highlights.clear();
      pages.clear();
      bookNames.clear();
    }
    
    public void setTitle(String title) {
      this.title = title;
    }

    public String getTitle() {
      return this.title;
    }

    public void setChapterIndex(int idx) {
      chapterIndex = idx;
    }
    
    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getParagraphCount() {
        return paragraphs.size();
    }

    public Paragraph getParagraph(int idx) {
      if (idx >= 0 && idx < paragraphs.size())
        return paragraphs.get(idx);
      else
        return null;
    }
    
    /**
     * Matches each paragraph's footnote without regard to case. It returns 0 when nothing matches,
     * so a miss looks the same as a match on the first paragraph.
     */
    public int findParagraphIndex(String anchor) {
      int position = 0;
      for (int i = 0; i < paragraphs.size(); ++i) {
        if (anchor.equalsIgnoreCase(paragraphs.get(i).getFootnote())) {
          return i;
        }
      }

      return position;
    }
    
    public void addParagraph(Paragraph paragraph) {
      // paragraph.index becomes its position in this list, the same position getParagraph(idx)
      // uses.
      paragraph.index = paragraphs.size();
      paragraphs.add(paragraph);
      charCount += paragraph.getCharCountTotal();
    }
    
    /**
     * Converts beginWord and endWord, which are text-character indexes (EpubCharInfo.index), into
     * positions in the paragraph's char list, stored in beginOffset and endOffset. If a paragraph
     * is missing, the exception is printed and the highlight is not added.
     */
    public void addHighlight(Highlight ht) {
      try {
        if (ht.beginChapterIndex == this.chapterIndex) {
          Paragraph paragraph = getParagraph(ht.beginParagraph);
          int len = paragraph.getCharCountTotal();
          // Only printable entries carry a text index; comment and image entries hold -1 and are
          // skipped. If no entry matches, beginOffset keeps its previous value.
          for (int i = 0; i < len; ++i) {
            EpubCharInfo c = paragraph.getChar(i);
            if (c.isPrintable() && c.index == ht.beginWord) {
              ht.beginOffset = i;
              break;
            }
          }
        }
        
        if (ht.endChapterIndex == this.chapterIndex) {
          Paragraph paragraph = getParagraph(ht.endParagraph);
          int len = paragraph.getCharCountTotal();
          for (int i = 0; i < len; ++i) {
            EpubCharInfo c = paragraph.getChar(i);
            if (c.isPrintable() && c.index == ht.endWord) {
              ht.endOffset = i;
              break;
            }
          }
        }
        
        // The highlight is stored even when neither end lies in this chapter, as for a chapter in
        // the middle of a multi-chapter highlight.
        highlights.add(ht);
      }
      
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    public int getCharCount() {
        return charCount;
    }

    public int getParagraphCharCount(int idx) {
        return getParagraph(idx).getCharTotal();
    }

    public List<Highlight> getHighlightsOverlapping(Highlight ht) {
        List<Highlight> highlights = new ArrayList<Highlight>();
        for (Highlight hl : this.highlights) {
            if (hl.isIncludedIn(ht)) {
                highlights.add(hl);
            }
        }
        // Returns null rather than an empty list when nothing is included.
        return highlights.size() > 0 ? highlights : null;
    }

    public List<Highlight> getHighlights() {
      // Callers get the live list, so changes made through it alter this chapter.
      return highlights;
    }

    public void removeHighlight(Highlight ht) {
        highlights.remove(ht);
    }

    public void clearHighlights() {
        highlights.clear();
    }

    public List<BookNameRange> getBookNames() {
      return bookNames;
    }

    public void addBookName(BookNameRange h) {
        bookNames.add(h);
    }

    /**
     * Sums the entry counts of the paragraphs before idx and adds off. For example, with paragraph
     * sizes 10, 20 and 30 (charCount 60), getProgress(2, 15) = (30 + 15) / 60 = 0.75. An empty
     * chapter gives 0.
     */
    public float getProgress(int idx, int off) {
        int n = 0;
        for (int i = 0; i < idx; ++i) {
          n += getParagraph(i).getCharCountTotal();
        }
        return charCount != 0 ? (n + off) / (float)charCount : 0.f;
    }
    
    public StyleSheet getLeftMetrics() {
      return leftMetrics;
    }

    public StyleSheet getRightMetrics() {
      return rightMetrics;
    }
    
    public int getPageCount() {
        return pages.size();
    }
    
    public List<EpubPageInfo> getPages() {
      return pages;
    }
    
    public void clearPages() {
      pages.clear();
    }
    
    public void addPage(EpubPageInfo pi) {
      // pi.index is its position in pages, so numbering restarts at 0 after clearPages.
      pi.index = pages.size();
      pages.add(pi);
    }
}
