/*
 * Kinds of text run, matching CharKind without the comment kind.
 */
package com.netease.pris.book.model;

public enum CharType {
	NORMAL,
	ENGLISH,
	DIGIT,
	PUNCTUATION,
	LEFT_PUNCTUATION
}
