/*
 * Accumulates a run of characters: addChar sums their widths and records the first and the latest
 * position, so characters at 3, 4 and 5 give startIndex 3 and endIndex 5.
 */
package com.netease.pris.book.model;

public class Segment {
    
    public EpubCharType type;
    
    public int startIndex;
    
    public int endIndex;
    
    public float width;
    
    public float top;
    
    public float bottom;
    
    private int count;
    
    public Segment() {
        width = 0;
        top = 0;
        bottom = 0;
        count = 0;
    }
    
    public void addChar(EpubCharInfo ch, int idx) {
        width += ch.charWidth;
        if (count == 0) {
            startIndex = idx;
        }
        endIndex = idx;
        ++count;
    }
}
