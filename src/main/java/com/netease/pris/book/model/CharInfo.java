/*
 * Describes one entry of a text block's char list: its kind, value, measured size and layout
 * flags. It also holds either its offset in the text or, for comment markers, the index of its
 * label. The static helpers classify a single char into a CharKind.
 */
package com.netease.pris.book.model;

public class CharInfo {
	public CharKind kind;
	public char value;
	public float width;
	public float height;
	public boolean inBookNameLink;
	public boolean lineBreak;
	/** extra width after the char that justification spreads over the line */
	public float spacing;
	/**
	 * Offset in the trimmed text. Comment markers use -1 here and carry commentIndex instead.
	 */
	public int position;
	public int commentIndex;

	public CharInfo(CharKind kind, char value, int position, int commentIndex) {
		this.kind = kind;
		this.value = value;
		this.position = position;
		this.commentIndex = commentIndex;
	}

	/**
	 * COMMENT is the only kind left out, so comment markers never appear in visible text or match
	 * highlight positions.
	 */
	public boolean isDisplayable() {
		return kind == CharKind.NORMAL
		    || kind == CharKind.ENGLISH
		    || kind == CharKind.PUNCTUATION
		    || kind == CharKind.DIGIT
		    || kind == CharKind.LEFT_PUNCTUATION;
	}

	public boolean isEnglish() {
		return kind == CharKind.ENGLISH;
	}

	public boolean isDigit() {
		return kind == CharKind.DIGIT;
	}

	public static CharKind kindOf(char c) {
		boolean isUpper = c >= 'A' && c <= 'Z';
		boolean isLower = c >= 'a' && c <= 'z';

		// Checks run in order: Latin letters, then closing punctuation, opening punctuation and
		// digits. Anything else, including CJK characters, is NORMAL. Character.isDigit also
		// accepts non-ASCII digits such as fullwidth ones.
		return
			isUpper || isLower ? CharKind.ENGLISH :
			isPunctuation(c) ? CharKind.PUNCTUATION :
			isLeftPunctuation(c) ? CharKind.LEFT_PUNCTUATION :
			Character.isDigit(c) ? CharKind.DIGIT : CharKind.NORMAL;
	}

	public static boolean isPunctuation(char c) {
		return
			(c == ',' || c == '.' || c == ';' || c == ':' ||
			 c == '"' || c == '?' || c == '!' || c == ')' ||
			 c == '，' || c == '。' || c == '；' || c == '：' ||
			 c == '、' || c == '？' || c == '！' || c == '）' ||
			 c == '》' || c == '>' ||
			 c == '…' || c == '”' || c == '’');
		 
	}
	
	/**
	 * Opening marks, the counterpart of the closing ones in isPunctuation.
	 */
	public static boolean isLeftPunctuation(char c) {
		return
			(c == '“' ||
			c == '<' ||
			c == '《' ||
			c == '(' ||
			c == '（');
	}

	public static boolean isLatinLetter(char c) {
		return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
	}
}
