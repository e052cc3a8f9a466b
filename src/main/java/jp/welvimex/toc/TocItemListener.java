/*
 * Receives grid cell clicks: onChapterClick with the Note in chapter mode, onPageClick with the
 * ChapterInfo in page mode.
 */
package jp.welvimex.toc;

import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.book.model.Note;

public abstract interface TocItemListener {
	public abstract void onChapterClick(int position, Note note);

	public abstract void onPageClick(int position, ChapterInfo chapterInfo);
}
