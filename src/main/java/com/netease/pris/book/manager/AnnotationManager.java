/*
 * Holds the current user's notes for the current book in memory and answers position-range queries
 * over them. load replaces the list with what BookDao returns for the user name and book id, and
 * add appends to it. findAnnotationAt, hasAnnotationAt and removeAnnotations all match notes with
 * the shared inRange test. The list is created lazily, so before load or add the lookups return
 * null or false.
 */
package com.netease.pris.book.manager;

import android.content.Context;

import com.netease.pris.book.model.BookSession;
import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.List;

public class AnnotationManager {
	/**
	 * Created lazily; null entries are tolerated and skipped by the lookups.
	 */
	private List<Note> annotations;

	public void load(Context context) {
		if (annotations == null) {
			annotations = new ArrayList<Note>();
		} else {
			// The list is reused and cleared rather than replaced, so a null query result still
			// leaves it empty instead of holding the previous book's notes.
			annotations.clear();
		}

		Note[] domains = BookDao.queryBookmarks(context, ServiceFacade.getInstance()
				.getUserName(), BookSession.getInstance().getBookId());
		if (domains == null) {
			return;
		}

		for (Note d : domains) {
			annotations.add(d);
		}
	}

	public boolean hasAnnotationAt(String chapterId, int position,
			int startParaIndex, int startWordIndex, int endParaIndex,
			int endWordIndex) {
		return findAnnotationAt(chapterId, position, startParaIndex, startWordIndex, endParaIndex,
				endWordIndex) != null;
	}

	/** The first note inside the range, as hasAnnotationAt matches it, or null. */
	public Note findAnnotationAt(String chapterId, int position,
			int startParaIndex, int startWordIndex, int endParaIndex,
			int endWordIndex) {
		if (annotations == null) {
			return null;
		}
		int size = annotations.size();
		for (int i = 0; i < size; i++) {
			Note mark = annotations.get(i);
			if (mark == null) {
				continue;
			}

			if (inRange(mark, chapterId, position, startParaIndex, startWordIndex, endParaIndex,
					endWordIndex)) {
				return mark;
			}
		}
		return null;
	}

	public boolean add(Note annotation) {
		if (annotations == null) {
			annotations = new ArrayList<Note>();
		}
		annotations.add(annotation);
		return true;
	}

	public boolean removeAnnotations(String chapterId, int position,
			int startParaIndex, int startWordIndex, int endParaIndex,
			int endWordIndex) {
		if (annotations == null) {
			return false;
		}

		// Matches are gathered first and removed afterwards, since removing inside the index loop
		// would shift later entries past the fixed size bound.
		List<Note> waited = new ArrayList<Note>();
		int size = annotations.size();
		for (int i = 0; i < size; i++) {
			Note mark = annotations.get(i);
			if (mark == null) {
				continue;
			}
			
			if (inRange(mark, chapterId, position, startParaIndex, startWordIndex, endParaIndex,
					endWordIndex)) {
				waited.add(mark);
			}
		}

		if (waited.size() > 0) {
			annotations.removeAll(waited);
			return true;
		}

		return false;
	}

	public void clear() {
		if (annotations != null) {
			annotations.clear();
		}
	}

	/**
	 * A note matches when it is in the chapter and its paragraph and word fall inside the
	 * inclusive range. Being in the chapter means the same chapterIndex as position, or
	 * chapterIndex -1 with an equal, null-safe chapterId. For start (3,5) and end (5,2): (4,0)
	 * matches, (3,7) matches, (3,4) does not, (5,2) matches and (5,3) does not. A range whose
	 * start paragraph comes after its end paragraph matches nothing.
	 */
	private static boolean inRange(Note mark, String chapterId, int position, int startParaIndex,
			int startWordIndex, int endParaIndex, int endWordIndex) {
		return (mark.chapterIndex == position || (mark.chapterIndex == -1
				&& (chapterId == null ? mark.chapterId == null : chapterId.equals(mark.chapterId))))
				&& ((mark.paragraph > startParaIndex && mark.paragraph < endParaIndex)
						|| (mark.paragraph == startParaIndex
								&& startParaIndex < endParaIndex && mark.word >= startWordIndex)
						|| (mark.paragraph == endParaIndex
								&& startParaIndex < endParaIndex && mark.word <= endWordIndex) || (startParaIndex == endParaIndex
						&& mark.paragraph == startParaIndex
						&& mark.word >= startWordIndex && mark.word <= endWordIndex));
	}
}
