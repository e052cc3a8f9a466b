/*
 * Classifies entries of a block's char list. COMMENT marks inserted comment markers and is the
 * only non-displayable kind.
 */
package com.netease.pris.book.model;

public enum CharKind {
	NORMAL,
	ENGLISH,
	DIGIT,
	COMMENT,
	PUNCTUATION,
	LEFT_PUNCTUATION
}
