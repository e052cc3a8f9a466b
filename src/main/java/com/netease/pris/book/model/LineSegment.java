package com.netease.pris.book.model;

/**
 * One laid-out line of a paragraph: the chars it holds (startOffset to endOffset, inclusive) of
 * paragraph paragraphIndex of its content, where it is drawn (offsetX, offsetY), its size and
 * font metrics, and the width left over that justification spreads (extraWidth).
 */
public class LineSegment {
    public int startOffset;
    public int endOffset;
    public int paragraphIndex;
    public float offsetX;
    public float offsetY;
    public float width;
    public float height;
    public float descent;
    public float extraWidth;
    public float ascent;
    // extra space above and below the line, counted into the page height
    public float spaceBefore;
    public float spaceAfter;

    /** the position of this line in its block */
    public int index;
    public BookContent content;
    // size of the image drawn on an image line, set when it is drawn
    public float imageWidth;
    public float imageHeight;
    private boolean paragraphStart;

    public LineSegment(int startOffset, int endOffset, int paragraphIndex, float offsetX, float offsetY,
            float width, float height, float descent, float extraWidth, float ascent) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.paragraphIndex = paragraphIndex;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.descent = descent;
        this.extraWidth = extraWidth;
        this.ascent = ascent;
    }

    public void setContent(BookContent content) {
        this.content = content;
    }

    public BookContent getContent() {
        return content;
    }

    /** Marks the first line of a paragraph, the one that carries the indent. */
    public void setParagraphStart(boolean paragraphStart) {
        this.paragraphStart = paragraphStart;
    }

    public boolean isParagraphStart() {
        return paragraphStart;
    }
}
