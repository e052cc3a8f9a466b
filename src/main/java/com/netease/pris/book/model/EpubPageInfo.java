/*
 * Models one laid-out page as an ordered list of LineInfo references, which may span chapters.
 * Page-level queries walk the lines and visit each run of same-chapter lines once. They read or
 * change that chapter's highlights and book-name ranges, filtered to the span from the first
 * line's charStart to the last line's charEnd. Accessors that call getFirst or getLast throw
 * NoSuchElementException on an empty page, so check hasLines first. Progress and position checks
 * delegate to Chapter and Paragraph.
 */
package com.netease.pris.book.model;

import com.netease.Log.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EpubPageInfo {
    
    /**
     * Position in the owning chapter's page list when added through Chapter.addPage.
     */
    public int index;
    
    public LinkedList<LineInfo> lines;
    
    public EpubPageInfo() {
        lines = new LinkedList<LineInfo>();
    }
    
    /**
     * Pages are equal when both are empty or when they share the same first and last LineInfo
     * objects by reference; index is not compared.
     */
    @Override
    public boolean equals(Object o) {
      boolean ret = false;
      if (o != null && o instanceof EpubPageInfo) {
        EpubPageInfo pi = (EpubPageInfo)o;
        if (this == o) {
          ret = true;
        }
        // 两个页面都是空页
        else if (this.lines.size() == 0 && pi.lines.size() == 0) {
          ret = true;
        }
        else if (this.lines.size() > 0 && pi.lines.size() > 0
            && this.lines.getFirst() == pi.lines.getFirst()
            && this.lines.getLast() == pi.lines.getLast()) {
          ret = true;
        }
        else {
          ret = false;
        }
      }
      return ret;
    }
    
    /**
     * Copies line references, not LineInfo objects, so afterwards both pages share the same lines
     * and compare equal. A null source leaves this page unchanged and returns false.
     */
    public boolean copyFrom(EpubPageInfo pi) {
      boolean ret = false;
      if (pi == null) {
        ret = false;
      }
      else {
        this.lines.clear();
        this.lines.addAll(pi.lines);
        this.index = pi.index;
        ret = true;
      }
      return ret;
    }
    
    public boolean hasLines() {
      return lines.size() > 0;
    }
    
    /**
     * Compares the chapter indexes of the first and last lines. It returns false when the other
     * page is null or empty, but this page must have lines.
     */
    public boolean isSameChapterRange(EpubPageInfo page) {
      if (page == null) return false;
      else {
        return page.hasLines() && this.lines.getFirst().chapter.getChapterIndex() 
        == page.lines.getFirst().chapter.getChapterIndex() 
        && this.lines.getLast().chapter.getChapterIndex()
        == page.lines.getLast().chapter.getChapterIndex();
      }
    }
    
    /**
     * Reads the status of the first line's chapter; an empty page throws.
     */
    public int getChapterStatus() {
      return this.lines.getFirst().chapter.getStatus();
    }
    
    public void addLine(LineInfo line) {
      this.lines.addLast(line);
    }
    
    public LineInfo getFirstLine() {
        return lines.getFirst();
    }
    
    public LineInfo  getLastLine() {
        return lines.getLast();
    }
    
    /**
     * Catches the failure of getFirst on an empty page, logs the current book URL and returns
     * null.
     */
    public Chapter getFirstChapter() {
        Chapter chaper = null;
        try {
            chaper = lines.getFirst().chapter;
        } catch (Exception e) {
            Logger.d("PrisPageInfo", "Book BlankPage BookName: " + BookSession.getInstance().getBookUrl());
        } 
        return chaper; 
    }

    public Chapter getLastChapter() {
        Chapter chaper = null;
        try {
            chaper = lines.getLast().chapter;
        } catch (Exception e) {
            Logger.d("PrisPageInfo", "Book BlankPage BookName: " + BookSession.getInstance().getBookUrl());
        } 
        return chaper;
    }
    
    public boolean isAtStart() {
        return lines.size() == 0 ? true : (lines.getFirst().paragraphIndex == 0 && lines
                .getFirst().lineIndex == 0);
    }

    /**
     * Compares the last line with the final line of its chapter's final paragraph, counting lines
     * registered through Paragraph.addLine. An empty page counts as being at the end.
     */
    public boolean isAtEnd() {
        if (lines.size() == 0)
            return true;
        int lastPara = lines.getLast().chapter.getParagraphCount() - 1;
        int lastLine = lines.getLast().chapter.getParagraph(lastPara)
                .getLineCount() - 1;
        return (lines.getLast().paragraphIndex == lastPara && lines.getLast().lineIndex == lastLine);
    }
    
    public List<LineInfo> getLines() {
      return this.lines;
    }
    
    public float getFirstProgress() {
        float p = 0;
        if (lines.size() == 0) {
            p = 0;
        } else {
            LineInfo line = lines.getFirst();
            // Progress within the first line's chapter, measured at that line's charStart.
            p = line.chapter.getProgress(line.paragraphIndex, line.charStart);
        }
        return p;
    }

    /**
     * Uses the first line whose chapter matches the highlight's begin chapter and returns that
     * chapter's progress at beginParagraph and beginOffset. It gives 0 when the page is empty or
     * no line is in that chapter.
     */
    public float getProgressFor(Highlight ht) {
        float pg = 0;
        if (lines.size() == 0)
            return 0;
        Chapter ch = null;
        for (LineInfo line : lines) {
            if (line.chapter.getChapterIndex() == (long) ht.beginChapterIndex) {
                ch = line.chapter;
                break;
            }
        }
        if (ch != null) {
            pg = ch.getProgress(ht.beginParagraph, ht.beginOffset);
        } else {
            return 0;
        }
        return pg;
    }
    
    /**
     * Returns null for an empty page and a possibly empty list otherwise. Skipping a line whose
     * chapter matches the previous line's means each run of same-chapter lines is visited once.
     */
    public List<Highlight> getHighlights() {
      List<Highlight> highlights = null;
      Chapter chapter = null;
      if (lines.size() != 0) {
        highlights = new ArrayList<Highlight>();
        LineInfo firstLine = lines.getFirst();
        LineInfo lastLine = lines.getLast();
        for (LineInfo line : lines) {
          if (chapter == line.chapter) {
            continue;
          }
          chapter = line.chapter;
          List<Highlight> ht = chapter.getHighlights();
          // For example, if the first line starts at charStart 4 of paragraph 2, a highlight
          // ending at paragraph 2 offset 3 is dropped and one ending at offset 4 is kept.
          for (Highlight hl : ht) {
            // Drops highlights that end before the first line's charStart in the first chapter, or
            // that begin after the last line's charEnd in the last chapter.
            if ((chapter == firstLine.chapter && hl.endChapterIndex == (long) chapter.getChapterIndex() 
                && (hl.endParagraph < firstLine.paragraphIndex || 
                 (hl.endParagraph == firstLine.paragraphIndex && hl.endOffset < firstLine.charStart)))
              || (chapter == lastLine.chapter && hl.beginChapterIndex == (long) chapter.getChapterIndex()
                    && (hl.beginParagraph > lastLine.paragraphIndex || 
                      (hl.beginParagraph == lastLine.paragraphIndex && hl.beginOffset > lastLine.charEnd)))) {
              // This hl is not OK!
              continue;
            }
            // Skips a highlight that is already listed, as when one highlight spanning two
            // chapters on the page sits in both chapters' lists.
            if (!highlights.contains(hl))
              highlights.add(hl);
          }
        }
      }
      return highlights;
    }
    
    /**
     * Same filtering as getHighlights, applied to the chapters' book names and their
     * paragraphIndex, endOffset and startOffset fields. Returns null for an empty page.
     */
    public List<BookNameRange> getBookNames() {
      List<BookNameRange> bookNames = null;
      Chapter chapter = null;
      if (lines.size() != 0) {
        bookNames = new ArrayList<BookNameRange>();
        LineInfo firstLine = lines.getFirst();
        LineInfo lastLine = lines.getLast();
        for (LineInfo line : lines) {
          if (chapter == line.chapter) {
            continue;
          }
          chapter = line.chapter;
          List<BookNameRange> ht = chapter.getBookNames();
          for (BookNameRange hl : ht) {
            // A range is tested only against its single paragraphIndex. For example, a range in
            // paragraph 5 is dropped on a page whose last line is in paragraph 4 of that chapter.
            if ((chapter == firstLine.chapter && (hl.paragraphIndex < firstLine.paragraphIndex || 
                 (hl.paragraphIndex == firstLine.paragraphIndex && hl.endOffset < firstLine.charStart)))
              || (chapter == lastLine.chapter && (hl.paragraphIndex > lastLine.paragraphIndex || 
                  (hl.paragraphIndex == lastLine.paragraphIndex && hl.startOffset > lastLine.charEnd)))) {
              continue;
            }
            if (!bookNames.contains(hl))
              bookNames.add(hl);
          }
        }
      }
      return bookNames;
    }
    
    /**
     * Returns null for an empty page; otherwise it returns the lines that overlap the highlight,
     * in page order, and the list may be empty.
     */
    public List<LineInfo> getLinesIn(Highlight ht) {
        List<LineInfo> lineInfos = null;
        if (lines.size() == 0) {
            lineInfos = null;
        } else {
            lineInfos = new ArrayList<LineInfo>();
            for (LineInfo line : lines) {
                if (isLineOverlapHighLight(line, ht)) {
                    lineInfos.add(line);
                }
            }
        }
        return lineInfos;
    }
    
    /**
     * Returns the first highlight, in getHighlights order, whose includes(ht) is true, or null.
     */
    public Highlight findHighlight(Highlight ht) {
        List<Highlight> highlights = getHighlights();
        if (highlights == null)
            return null;
        for (Highlight hlt : highlights) {
            if (hlt.includes(ht)) {
                return hlt;
            }
        }
        return null;
    }

    /**
     * Like findHighlight, but collects every page highlight for which isIncludedIn(ht) holds, and
     * returns null instead of an empty list.
     */
    public List<Highlight> getHighlightsIn(Highlight ht) {
      List<Highlight> destHLs = null;
      List<Highlight> srcHLs = getHighlights();
      if (srcHLs == null)
        return destHLs;
      List<Highlight> tmpHLs;
      tmpHLs = new ArrayList<Highlight>();
      for (Highlight hl : srcHLs) {
        if (hl.isIncludedIn(ht))
          tmpHLs.add(hl);
      }
      if (tmpHLs.size() > 0)
        destHLs = tmpHLs;
      return destHLs;
    }

    /**
     * Removes the highlight only from chapters on this page whose index lies within its begin and
     * end chapters, inclusive; chapters not on the page keep it.
     */
    public void removeHighlight(Highlight highlight) {
      if (lines.size() != 0) {
        Chapter chapter = null;
        for (LineInfo line : lines) {
          if (chapter == line.chapter) {
            continue;
          }
          chapter = line.chapter;
          if (chapter.getChapterIndex() >= highlight.beginChapterIndex && 
              chapter.getChapterIndex() <= highlight.endChapterIndex)
            chapter.removeHighlight(highlight);
        }
      }
    }

    /**
     * Adds the same object to each chapter on the page within the highlight's chapter range, so a
     * highlight spanning two chapters ends up in both lists. Chapter.addHighlight resolves offsets
     * only in the begin and end chapters.
     */
    public void addHighlight(Highlight highlight) {
      if (lines.size() != 0) {
        Chapter chapter = null;
        for (LineInfo line : lines) {
          if (chapter == line.chapter) {
            continue;
          }
          chapter = line.chapter;
          if (highlight.beginChapterIndex <= chapter.getChapterIndex() &&
              highlight.endChapterIndex >= chapter.getChapterIndex())
            chapter.addHighlight(highlight);
        }
      }
    }
    
    /**
     * Lines of the annotation's paragraph that overlap [startOffset, endOffset]. Returns null for an
     * empty page.
     */
    public List<LineInfo> getLinesAt(BookSearchResult anno) {
      List<LineInfo> lines = null;
      if (this.lines.size() == 0) {
        lines = null;
      } else {
        lines = new ArrayList<LineInfo>();
        for (LineInfo line : this.lines) {
          // A line qualifies when its inclusive range charStart..charEnd meets
          // startOffset..endOffset. For example, a line covering 10 to 19 matches offsets 19 to 25
          // but not 20 to 25.
          if (line.chapter.getChapterIndex() == anno.chapterIndex &&
              line.paragraphIndex == anno.paragraphIndex &&
              line.charEnd >= anno.startOffset &&
              line.charStart <= anno.endOffset) {
            lines.add(line);
          }
        }
      }
      return lines;
    }
    
    /**
     * Lines in paragraph name.paragraphIndex that overlap name.startOffset to name.endOffset.
     */
    public List<LineInfo> getLinesInBookName(BookNameRange name) {
        List<LineInfo> lines = null;
        if (this.lines.size() == 0) {
          lines = null;
        } else {
          lines = new ArrayList<LineInfo>();
          for (LineInfo line : this.lines) {
            if (line.paragraphIndex == name.paragraphIndex &&
                line.charEnd >= name.startOffset &&
                line.charStart <= name.endOffset) {
              lines.add(line);
            }
          }
        }
        return lines;
      }
    
    /**
     * Compares (chapter, paragraph, offset) positions in order. True when the line overlaps the
     * highlight: it ends at or after the highlight's begin and starts at or before its end. For
     * example, a line covering chars 5–12 of the begin paragraph with beginOffset 6 is accepted.
     */
    private boolean isLineOverlapHighLight(LineInfo line, Highlight ht) {

        // The first three tests check the begin side and the last three check the end side. A
        // strictly later chapter or paragraph makes the finer test unnecessary, so a line in a
        // chapter strictly between begin and end passes whatever its offsets.
        if (line.chapter.getChapterIndex() >= ht.beginChapterIndex
                && (line.chapter.getChapterIndex() > ht.beginChapterIndex || line.paragraphIndex >= ht.beginParagraph)
                && (line.chapter.getChapterIndex() > ht.beginChapterIndex
                        || line.paragraphIndex > ht.beginParagraph || line.charEnd >= ht.beginOffset)
                && line.chapter.getChapterIndex() <= ht.endChapterIndex
                && (line.chapter.getChapterIndex() < ht.endChapterIndex || line.paragraphIndex <= ht.endParagraph)
                && (line.chapter.getChapterIndex() < ht.endChapterIndex
                        || line.paragraphIndex < ht.endParagraph || line.charStart <= ht.endOffset)) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
      // Only the first line is described.
      if (lines.size() <= 0) {
        return "PageInfo is empty!";
      } else {
        String str = "PageInfo is {topline:[chapter:(%s, %d); paragraph:%d; line:%d]}";
        return String.format(str, getFirstChapter().getTitle(),
            getFirstChapter().getChapterIndex(),
            getFirstLine().paragraphIndex,
            getFirstLine().lineIndex);
      }
    }
}
