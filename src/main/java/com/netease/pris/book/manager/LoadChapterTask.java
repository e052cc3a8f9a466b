/*
 * Loads one chapter in the background for its owner and hands the result back on the UI thread.
 * The background step runs the owner's load, mark, layout, cache and search steps. The UI step
 * keeps the result only if this task is still the one registered in owner.loadingTasks under the
 * chapter's author string.
 */
package com.netease.pris.book.manager;

import android.os.AsyncTask;

import com.netease.Log.Logger;
import com.netease.pris.book.model.BookContent;
import com.netease.pris.book.model.ChapterInfo;

class LoadChapterTask extends AsyncTask<ChapterInfo, Void, BookContent> {

	private ChapterInfo chapter;

	final MultiFormatPageFactory owner;

	LoadChapterTask(MultiFormatPageFactory owner) {
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected BookContent doInBackground(ChapterInfo... params) {
		return loadChapter(params);
	}

	@Override
	protected void onPostExecute(BookContent result) {
		onChapterLoaded(result);
	}

	/**
	 * Runs in the background, in order: load pages, attach marks, lay out paragraphs, cache, search
	 * the book names. Any exception discards the partial result and returns null.
	 */
	protected BookContent loadChapter(ChapterInfo... params) {
		this.chapter = params[0];
		BookContent newBook = null;
		try {
			if (this.chapter != null) {
				newBook = owner.loadChapterPages(chapter, true);
				owner.attachMarksToChapter(newBook);
				owner.layoutParagraph(newBook);
				owner.cacheChapter(newBook);
				owner.updateChapterSearch(newBook);
			}
		} catch (Exception e) {
			Logger.d("BookPageFactory", "load chapter = " + chapter.author
					+ " error:" + e.getMessage());
			newBook = null;
		}
		return newBook;
	}

	protected void onChapterLoaded(BookContent book) {
		if (owner.loadingTasks != null) {
			// A task replaced in loadingTasks by a newer one clears its content instead of
			// wrapping it. If loadingTasks is null, the result is left untouched.
			LoadChapterTask t = owner.loadingTasks.get(chapter.author);
			if (t == this) {
				if (book != null) {
					owner.wrapParagraph(book);
				}
				owner.loadingTasks.remove(chapter.author);
			} else if (book != null) {
				book.clear();
			}
			cancel(true);
		}
	}
}
