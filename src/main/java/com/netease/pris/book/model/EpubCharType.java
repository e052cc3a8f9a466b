/*
 * Character category stored per Segment; it has no comment or image kinds.
 */
package com.netease.pris.book.model;

public enum EpubCharType {
    NORMAL, ENGLISH, DIGIT, PUNCTUATION, LEFT_PUNCTUATION
}
