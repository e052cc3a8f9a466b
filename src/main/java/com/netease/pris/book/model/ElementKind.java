/*
 * Category of each paragraph entry: text classes plus comment and image markers.
 */
package com.netease.pris.book.model;

/**
 * 字符类型
 */
public enum ElementKind {
    NORMAL,
    ENGLISH,
    DIGIT,
    COMMENT,
    PUNCTUATION,
    IMAGE,
    LEFT_PUNCTUATION
}
