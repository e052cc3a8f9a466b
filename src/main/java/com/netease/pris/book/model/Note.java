/*
 * Holds one note's location in a book (chapter id and index, paragraph, word) together with its
 * text and times. The static helper strips notes that share a location.
 */
package com.netease.pris.book.model;

import java.util.List;

public class Note {
	public int id;
	public String bookId;
	public String chapterId;
	public int chapterIndex;
	public int word;
	public int paragraph;
	public long syncTime;

	public String markText;
	public String remark;
	public String style;

	public long createTime;
	public long modificationTime;
	public float percent;

	/**
	 * Moves every later note that matches an earlier one out of notes, in place, into out, which
	 * is cleared first. It returns the same notes list. k steps back after a removal because the
	 * next element shifts into slot k. Example: [A, B, A'] leaves notes as [A, B] and out as [A'],
	 * so the first occurrence is kept.
	 */
	public static List<Note> moveDuplicates(List<Note> notes, List<Note> out) {
		out.clear();
		for (int i = 0; i < notes.size(); i++) {
			Note note = notes.get(i);
			for (int k = i + 1; k < notes.size(); ++k) {
				Note other = notes.get(k);
				if (isSameNote(note, other)) {
					notes.remove(k);
					out.add(other);
					--k;
				}
			}
		}
		return notes;
	}

	private static boolean isSameNote(Note first, Note second) {
		// chapterIndex is compared only when both are non-negative, so a negative index on either
		// side matches any index. The first note's chapterId must not be null.
		return ((first.chapterIndex >= 0 && second.chapterIndex >= 0) ? first.chapterIndex == second.chapterIndex
				: true)
				&& first.chapterId.equals(second.chapterId)
				&& first.paragraph == second.paragraph
				&& first.word == second.word;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ID:").append(id).append(" BookId:").append(bookId)
		  .append(" MarkText:").append(markText)
		  .append(" ChapterId:").append(chapterId)
		  .append(" ChapterIndex:").append(chapterIndex)
		  .append(" Paragraph:").append(paragraph)
		  .append(" Word:").append(word)
		  .append(" CreateTime:").append(createTime)
		  .append(" ModificationTime:").append(modificationTime)
		  .append(" Percent:").append(percent);
		return sb.toString();
	}
}
