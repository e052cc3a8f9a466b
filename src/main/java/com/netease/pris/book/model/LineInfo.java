package com.netease.pris.book.model;

/**
 * One laid-out line. charStart and charEnd are its first and last positions (both inclusive) in the
 * paragraph's char list, and chapter must be set before any page or highlight code reads it.
 */
public class LineInfo {
    // 当前行处于章节中的第几个段落
    public int paragraphIndex;
    // 当前行处于段落中的第几行
    public int lineIndex;
    public int charEnd;
    public int charStart;
    // 当前行的位置信息
    public float leftPos;
    public float topPos;
    public float rightPos;
    public float bottomPos;
    // 当前行相对于基线的位置信息
    public float ascent;
    public float topHeight;
    public float bottomHeight;
    // 是否是段落首行
    public boolean isTopLine;
    // 是否是段落尾行
    public boolean isBottomLine;
    
    public float topSpacing;
    public float bottomSpacing;
    
    public float topMargin;
    public float bottomMargin;
    
    public float topExtra;
    public float bottomExtra;
    
    public float lineSpacing;
    
    public float lineGap;
    
    public float scale;
    
    public Chapter chapter;
    
    // size of the image drawn on an image line, set when it is drawn
    public float imageWidth;
    public float imageHeight;
    
    /**
     * The first argument is the start position and the second the end, the reverse of field order.
     */
    public LineInfo(int cStart, int cEnd, int paraIdx, float left, float top,
            float right, float bottom, float asc, float tHeight, float bHeight) {
        charStart = cStart;
        charEnd = cEnd;
        paragraphIndex = paraIdx;

        leftPos = left;
        topPos = top;
        rightPos = right;
        bottomPos = bottom;

        ascent = asc;
        topHeight = tHeight;
        bottomHeight = bHeight;
        isTopLine = false;
        isBottomLine = false;
        scale = 0;
    }
    
    public void setTopLine(boolean b) {
      isTopLine = b;
    }

    public void setBottomLine(boolean b) {
      isBottomLine = b;
    }
    
    public void setChapter(Chapter c) {
        chapter = c;
    }
    
    /**
     * Only the paragraph's first line carries the extra, margin and spacing above it.
     */
    public float getTopHeight() {
        return isTopLine ? topExtra + topMargin + topSpacing + topHeight : topHeight;  
    }
    
    public float getBottomHeight() {
        return isBottomLine ? bottomHeight + bottomSpacing + bottomMargin + bottomExtra : bottomHeight;
    }
    
    /**
     * Unlike getTopHeight, this ignores topExtra and adds the margin only when positive. For
     * example, topHeight 20, spacing 4 and margin -2 give 24.
     */
    public float getTopExtent() {
        if (isTopLine) {
            return topMargin > 0 ? topHeight + topSpacing + topMargin
                    : topHeight + topSpacing;
        }
        return topHeight;  
    }
    
    public float getBottomExtent() {
        if (isBottomLine) {
            return bottomMargin > 0 ? bottomHeight + bottomSpacing + bottomMargin : bottomHeight + bottomSpacing;
        }
        return bottomHeight;
    }
}
