/*
 * Loads the user's visible highlights for the book in the background, works out where the note
 * list should scroll, then shows the notes. findCurrentPosition stores the array in
 * bookTocView.notes and returns a row index or null. updateCurrentPosition runs on the UI thread:
 * it feeds tagAdapter, clears noteJumpPending and selects that row.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

class TocPositionTask extends AsyncTask<Context, Void, Integer> {

	TocPositionTask(BookTocView bookTocView) {
		this.bookTocView = bookTocView;
	}

	final BookTocView bookTocView;

	@Override
	protected Integer doInBackground(Context... params) {
		return (findCurrentPosition(params));
	}

	@Override
	protected void onPostExecute(Integer result) {
		updateCurrentPosition(result);
	}

	protected Integer findCurrentPosition(Context... context) {
		bookTocView.notes = BookDao.queryVisibleHighlights(bookTocView.context,
				ServiceFacade.getInstance().getUserName(), bookTocView.bookId);
		if (bookTocView.notes != null && bookTocView.notes.length > 0) {
			// A jump is computed only while noteJumpPending is set and subtitle holds a record id.
			if (bookTocView.noteJumpPending && bookTocView.subtitle != null) {
				try {
					// A subtitle that is not a number throws NumberFormatException, which is
					// caught below, so the task returns null and no jump happens.
					final long id = Long.parseLong(bookTocView.subtitle);
					for (int i = 0; i < bookTocView.notes.length; ++i) {
						// A match at index 5 returns 2; a match at index 2 returns 0.
						if (id == bookTocView.notes[i].recordId) {
							// leave a few entries above the matched one visible
							return Integer.valueOf(i > 3 ? (i - 3) : 0);
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	protected void updateCurrentPosition(Integer param) {
		// Only in tab mode 1 are views updated and noteJumpPending cleared; in any other mode the
		// pending jump is kept for a later run.
		if (bookTocView.tabMode == 1) {
			bookTocView.noteJumpPending = false;
			if (bookTocView.tagAdapter != null) {
				bookTocView.tagAdapter.setTags(bookTocView.notes);
				bookTocView.tagAdapter.notifyDataSetChanged();
			}
			if (bookTocView.notes == null || bookTocView.notes.length == 0) {
				bookTocView.tagEmptyView.setVisibility(View.VISIBLE);
				bookTocView.tagLayout.setVisibility(View.GONE);
			} else {
				// A null result and position 0 (a match at index 0 to 3) both skip setSelection,
				// leaving the list where it was.
				if (param != null && param.intValue() > 0) {
					bookTocView.tagList.setSelection(param);
				}
				bookTocView.tagEmptyView.setVisibility(View.GONE);
				bookTocView.tagLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
