/*
 * Data holder for one entry of a chapter list. The constructor fixes its chapter and paragraph
 * indexes, and callers fill in the public fields for text, title, cover, line and word ranges, and
 * counts.
 */
package com.netease.pris.book.model;

public class ChapterInfo
{
    public int    chapterIndex;
    public int    paragraphIndex;

    public String text            = "";
    public String title           = "";
    public String author          = "";
    public String url             = "";
    public String cover           = "";

    public int    startLine       = 0;
    public int    endLine         = 0;
    public int    startWord       = 0;
    public int    endWord         = 0;

    public int    columnIndex     = 0;
    public int    flags           = 0;
    /** depth in the table of contents, 0 for a top entry */
    public int    level           = 0;
    /** kind of entry; a comic's chapter list leaves out type 2 */
    public int    type            = 0;
    /**
     * -1 means no last line or word has been recorded, whereas the start and end fields default to
     * 0.
     */
    public int    lastLine        = -1;
    public int    lastWord        = -1;

    public int    imageCount;
    public int    pageCount;

    public int    lineCount;
    public int    wordCount;

    public long   startOffset;

    public boolean selected = false;

    public ChapterInfo(int chapterIndex, int paragraphIndex) {
        this.chapterIndex   = chapterIndex;
        this.paragraphIndex = paragraphIndex;
    }
}
