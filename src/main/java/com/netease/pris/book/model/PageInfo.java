/*
 * Holds the ordered line segments shown on one page, each pointing at the BookContent of its
 * chapter. It answers questions about that range: position, progress, and which highlights, name
 * ranges or search hits fall on it. Several methods visit each BookContent once by skipping
 * consecutive segments that share the same content object. Most queries return 0, true or null on
 * an empty page. getChapterStatus, getFirstPage, getLastPage and isSameChapterRange need at least
 * one segment, since LinkedList.getFirst throws on an empty list.
 */
package com.netease.pris.book.model;

import com.netease.Log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PageInfo
{
    public LinkedList<LineSegment> pages         = new LinkedList<LineSegment>();
    public int                     chapterOffset = 0;

    @Override
    public boolean equals(Object obj)
    {
        if (null == obj || !(obj instanceof PageInfo))
            return false;

        PageInfo pageInfo = (PageInfo) obj;
        // Two pages are equal when both are empty or when their first and last segments are the
        // same objects; the segments in between are not compared.
        if (this == pageInfo) {
            return true;
        }
        else if (pages.size() == 0 && pageInfo.pages.size() == 0) {
            return true;
        }
        else if (pages.size() > 0 && pageInfo.pages.size() > 0 && pages.getFirst() == pageInfo.pages.getFirst() &&
                pages.getLast() == pageInfo.pages.getLast()) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean copyFrom(PageInfo pageInfo)
    {
        boolean ret = false;
        if (pageInfo == null) {
            ret = false;
        }
        else {
            // Replaces the list contents rather than the list itself, so a list returned earlier
            // by getPages stays current. The segments are shared with the source.
            pages.clear();
            pages.addAll(pageInfo.pages);
            chapterOffset = pageInfo.chapterOffset;
            ret = true;
        }
        return ret;
    }

    public void clear()
    {
        pages.clear();
    }

    public boolean hasPages()
    {
        return pages.size() > 0;
    }

    public boolean isSameChapterRange(PageInfo pageInfo)
    {
        if (pageInfo == null) {
            return false;
        }
        else {
            // Compares the chapter numbers of the first and last segments on both pages.
            return pageInfo.hasPages() && pages.getFirst().content.getCurrentChapter() == pageInfo.pages.getFirst().content.getCurrentChapter() &&
                    pages.getLast().content.getCurrentChapter() == pageInfo.pages.getLast().content.getCurrentChapter();
        }
    }

    /**
     * Gets the status of the content of the first page: 0 for text, other values for the special
     * pages (charge, error, loading ...)
     */
    public int getChapterStatus()
    {
        return pages.getFirst().content.getStatus();
    }

    public void addPage(LineSegment lineSegment)
    {
        pages.addLast(lineSegment);
    }

    public LineSegment getFirstPage()
    {
        return pages.getFirst();
    }

    public LineSegment getLastPage()
    {
        return pages.getLast();
    }

    public BookContent getFirstChapter()
    {
        BookContent bookContent = null;
        // On an empty list getFirst throws; the exception is logged with the book URL and null is
        // returned.
        try {
            bookContent = pages.getFirst().content;
        } catch (Exception e) {
            Logger.d("PageInfo", "Book BlankPage BookName: " + BookSession.getInstance().getBookUrl() + " e:" + e.toString());
        }
        return bookContent;
    }

    public BookContent getLastChapter()
    {
        BookContent bookContent = null;
        try {
            bookContent = pages.getLast().content;
        } catch (Exception e) {
            Logger.d("PageInfo", "Book BlankPage BookName: " + BookSession.getInstance().getBookUrl() + " e:" + e.toString());
        }
        return bookContent;
    }

    public boolean isAtStart()
    {
        if (pages.size() == 0)
            return true;
        else
            return pages.getFirst().paragraphIndex == 0 && pages.getFirst().index == 0;
    }

    public boolean isAtEnd()
    {
        if (pages.size() == 0) {
            return true;
        }
        else {
            // i is one less than getChapterCount, and j is one less than getSegmentCount of
            // getChapter(i). Example: a count of 12 with 30 segments in entry 11 requires the last
            // segment's paragraphIndex to be 11 and its index 29.
            int i = pages.getLast().content.getChapterCount() - 1;
            int j = pages.getLast().content.getChapter(i).getSegmentCount() - 1;
            return pages.getLast().paragraphIndex == i && pages.getLast().index == j;
        }
    }

    public List<LineSegment> getPages()
    {
        return pages;
    }

    public float getProgress()
    {
        if (pages.size() == 0) {
            return 0.0f;
        }

        LineSegment first0 = pages.getFirst();
        // Progress is measured at the first segment's end offset within its paragraph.
        return first0.content.getProgress(first0.paragraphIndex, first0.endOffset);
    }

    /**
     * Uses the first segment whose chapter number equals the highlight's begin chapter, and
     * returns 0 when none matches.
     */
    public float getPositionOf(Highlight h)
    {
        if (pages.size() == 0) {
            return 0.0f;
        }

        BookContent firstChapter = null;
        for (LineSegment page : pages) {
            if (page.content.getCurrentChapter() == h.beginChapterIndex) {
                firstChapter = page.content;
                break;
            }
        }

        return (firstChapter != null) ? firstChapter.getProgress(h.beginParagraph, h.beginOffset) : 0.0f;
    }

    public List<Highlight> getMarks()
    {
        if (pages.size() == 0) {
            return null;
        }

        List<Highlight> marks = new ArrayList<Highlight>();
        LineSegment first = pages.getFirst();
        LineSegment last = pages.getLast();

        // Tracks the content object of the previous segment so that each chapter's highlight list
        // is read once per run.
        BookContent prePage = null;
        for (LineSegment lineSegment : pages) {
            if (prePage == lineSegment.content) {
                continue;
            }

            prePage = lineSegment.content;
            List<Highlight> noteArray = lineSegment.content.getHighlights();
            for (Highlight note : noteArray) {
                // Don't include marks not present in the specified page(s)
                //
                if (prePage == first.content &&
                        note.endChapterIndex == lineSegment.content.getCurrentChapter() &&
                        (note.endParagraph < first.paragraphIndex
                                || (note.endParagraph == first.paragraphIndex && note.endOffset < first.endOffset))) {
                    continue;
                }
                // Drops notes that begin after the last segment's start offset. Example: the last
                // segment is at paragraph 7 with startOffset 40; a note beginning at paragraph 7,
                // offset 55, is dropped, while one at offset 40 is kept.
                if (prePage == last.content &&
                        (note.beginChapterIndex == lineSegment.content.getCurrentChapter() &&
                        (note.beginParagraph > last.paragraphIndex || (note.beginParagraph == last.paragraphIndex && note.beginOffset > last.startOffset)))) {
                    continue;
                }
                // A mark spanning several chapters sits in each chapter's list, as
                // addMarkToChapters shows; contains compares recordIds, so only one copy is kept.
                if (!marks.contains(note)) {
                    marks.add(note);
                }
            }
        }

        return marks;
    }

    public List<BookNameRange> getBookNames()
    {
        if (pages.size() == 0) {
            return null;
        }

        List<BookNameRange> bookNames = new ArrayList<BookNameRange>();
        LineSegment first = pages.getFirst();
        LineSegment last = pages.getLast();

        BookContent prePage = null;
        for (LineSegment lineSegment : pages) {
            if (prePage == lineSegment.content) {
                continue;
            }

            prePage = lineSegment.content;
            List<BookNameRange> nameArray = lineSegment.content.getBookNames();
            for (BookNameRange name : nameArray) {
                // Applies the same first-segment and last-segment filters as getMarks, but on the
                // name range's single paragraph index with no chapter check.
                if (prePage == first.content &&
                        (name.paragraphIndex < first.paragraphIndex
                                || (name.paragraphIndex == first.paragraphIndex && name.endOffset < first.endOffset))) {
                    continue;
                }
                if (prePage == last.content &&
                        (name.paragraphIndex > last.paragraphIndex
                           || (name.paragraphIndex == last.paragraphIndex && name.startOffset > last.startOffset))) {
                    continue;
                }
                if (!bookNames.contains(name)) {
                    bookNames.add(name);
                }
            }
        }
        return bookNames;
    }

    public List<LineSegment> getPagesOverlapping(Highlight aMark)
    {
        if (pages.size() == 0) {
            return null;
        }

        List<LineSegment> pageList = new ArrayList<LineSegment>();

        Iterator<LineSegment> iterator = pages.iterator();
        while (true) {
            if (!iterator.hasNext())
                break;

            LineSegment lineSegment = iterator.next();
            // Keeps segments lying wholly inside the mark, compared lexicographically by (chapter,
            // paragraph, offset): the segment's start must not precede the mark's begin, and its
            // end must not pass the mark's end. Example: a mark runs from offset 10 to 90 of
            // paragraph 3; a segment covering 0-40 is left out and one covering 40-80 is kept.
            if (lineSegment.content.getCurrentChapter() >= aMark.beginChapterIndex  &&
                (lineSegment.content.getCurrentChapter() != aMark.beginChapterIndex || lineSegment.paragraphIndex >= aMark.beginParagraph) &&
                (lineSegment.content.getCurrentChapter() != aMark.beginChapterIndex || lineSegment.paragraphIndex != aMark.beginParagraph || lineSegment.startOffset >= aMark.beginOffset) &&
                lineSegment.content.getCurrentChapter() <= aMark.endChapterIndex &&
                (lineSegment.content.getCurrentChapter() != aMark.endChapterIndex||lineSegment.paragraphIndex <= aMark.endParagraph) &&
                (lineSegment.content.getCurrentChapter() != aMark.endChapterIndex||lineSegment.paragraphIndex != aMark.endParagraph|| lineSegment.endOffset <= aMark.endOffset)) {
                pageList.add(lineSegment);
            }
        }
        return pageList;
    }

    public List<LineSegment> getPagesInRange(BookSearchResult annotation)
    {
        if (pages.size() == 0) {
            return null;
        }

        List<LineSegment> lineSegments = new ArrayList<LineSegment>();

        Iterator<LineSegment> iterator = pages.iterator();
        while (true) {
            if (!iterator.hasNext())
                break;

            LineSegment lineSegment = iterator.next();
            // A search hit lies in one chapter and one paragraph, so a segment matches only inside
            // that paragraph and between the hit's offsets.
            if (lineSegment.content.getCurrentChapter() == annotation.chapterIndex &&
                    lineSegment.paragraphIndex == annotation.paragraphIndex &&
                    lineSegment.startOffset >= annotation.startOffset &&
                    lineSegment.endOffset <= annotation.endOffset) {
                lineSegments.add(lineSegment);
            }
        }
        return lineSegments;
    }

    public Highlight findMarkContaining(Highlight m)
    {
        List<Highlight> marks = getMarks();
        // Returns the first mark on this page that includes m, in getMarks order.
        for (Highlight m0 : marks) {
            if (m0.includes(m)) {
                return m0;
            }
        }

        return null;
    }

    public List<Highlight> findMarksContaining(Highlight m)
    {
        List<Highlight> marks = getMarks();
        List<Highlight> marks0 = new ArrayList<Highlight>();

        // Collects every mark whose range overlaps m per isIncludedIn, and returns null rather
        // than an empty list when there are none.
        for (Highlight m0 : marks) {
            if (m0.isIncludedIn(m)) {
                marks0.add(m0);
            }
        }

        return (marks0.size() > 0) ? marks0 : null;
    }

    public void removeMarkFromChapters(Highlight mark)
    {
        if (pages.size() == 0) {
            return;
        }

        BookContent prePage = null;
        for (LineSegment lineSegment : pages) {
            if (prePage == lineSegment.content) {
                continue;
            }
            prePage = lineSegment.content;

            // Only chapters within the highlight's chapter range are touched
            if (prePage.getCurrentChapter() < mark.beginChapterIndex ||
                    prePage.getCurrentChapter() > mark.endChapterIndex) {
                continue;
            }

            // A mark spanning two chapters shown on this page is removed from both contents.
            prePage.removeHighlight(mark);
        }
    }

    public void addMarkToChapters(Highlight mark)
    {
        if (pages.size() == 0) {
            return;
        }

        BookContent prePage = null;
        for (LineSegment lineSegment : pages) {
            if (prePage == lineSegment.content) {
                continue;
            }
            prePage = lineSegment.content;

            // Only chapters within the highlight's chapter range are touched
            if (prePage.getCurrentChapter() < mark.beginChapterIndex ||
                    prePage.getCurrentChapter() > mark.endChapterIndex) {
                continue;
            }

            // Adds the mark to every distinct content on the page within its chapter range, so one
            // mark can sit in several chapters' lists.
            prePage.addHighlight(mark);
        }
    }

    public List<LineSegment> getPagesInBookName(BookNameRange name)
    {
        if (pages.size() == 0) {
            return null;
        }

        List<LineSegment> pageList = new ArrayList<LineSegment>();

        for (LineSegment lineSegment : pages) {
            // Matches by paragraph index and offsets only, so a segment from another chapter with
            // the same paragraph index can also match.
            if (lineSegment.paragraphIndex == name.paragraphIndex &&
                    (lineSegment.startOffset >= name.startOffset &&
                    lineSegment.endOffset <= name.endOffset)) {
                pageList.add(lineSegment);
            }
        }

        return pageList;
    }

    @Override
    public String toString()
    {
        // Describes only the first segment: its content's getBookTitle and chapter number, plus
        // the segment's paragraphIndex and index.
        return (hasPages() ?
                String.format("PageInfo is {topline:[chapter:(%s, %d); paragraph:%d; line:%d]}", getFirstChapter().getBookTitle(), getFirstChapter().getCurrentChapter(), getFirstPage().paragraphIndex, getFirstPage().index) :
                "PageInfo is empty!");
    }
}
