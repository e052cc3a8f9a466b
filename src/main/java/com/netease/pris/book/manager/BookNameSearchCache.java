/*
 * Remembers book-name search results and the rectangles where names were drawn, so a tap position
 * can be resolved to a result. requestSearch queues one tagged list task with the distinct names,
 * and cacheSearchResults stores what comes back, keyed by book name. putRectName records drawn
 * areas that findSearchAt hit-tests, and fillBookNames pushes cached results into name ranges.
 * clearRects drops only the drawn areas, while clear forgets everything.
 */
package com.netease.pris.book.manager;

import android.graphics.RectF;

import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.data.BookNameSearch;
import com.netease.pris.book.model.BookNameRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookNameSearchCache {
	private Map<RectF, String> rectNames = new HashMap<RectF, String>();

	private Map<String, BookNameSearch> searchResults = new HashMap<String, BookNameSearch>();

	private List<String> searchedNames = new ArrayList<String>();

	public void cacheSearchResults(List<BookNameSearch> results, String name) {
		// An empty or null result list returns before the name is marked as searched, so
		// isSearched stays false for it.
		if (results == null || results.size() == 0) {
			return;
		}

		if (name != null && !name.equals("") && !searchedNames.contains(name)) {
			searchedNames.add(name);
		}

		for (BookNameSearch bookNameSearch : results) {
			if (bookNameSearch == null) {
				continue;
			}

			String bookName = bookNameSearch.getBookName();
			// The first result for a book name wins; later results with the same name are ignored.
			if (bookName == null || searchResults.containsKey(bookName)) {
				continue;
			}

			searchResults.put(bookName, bookNameSearch);
		}
	}

	public void putRectName(RectF rect, String name) {
		if (rect != null && name != null) {
			rectNames.put(rect, name);
		}
	}

	public BookNameSearch findSearchAt(float x, float y) {
		Set<RectF> rects = rectNames.keySet();
		// Keys come out in HashMap order, so when rectangles overlap, which one answers is not
		// fixed. A hit whose name has no cached result keeps scanning.
		for (RectF rectF : rects) {
			if (rectF.contains(x, y)) {
				String name = rectNames.get(rectF);
				if (name != null && searchResults.containsKey(name)) {
					return searchResults.get(name);
				}
			}
		}
		return null;
	}

	public boolean isSearched(String bookName) {
		return searchedNames.contains(bookName);
	}

	public void fillBookNames(List<BookNameRange> names) {
		if (names == null || names.size() == 0) {
			return;
		}

		for (BookNameRange name : names) {
			if (name == null) {
				continue;
			}

			if (searchResults.containsKey(name.bookName)) {
				name.applySearch(searchResults.get(name.bookName));
			}
		}
	}

	public void clear() {
		searchedNames.clear();
		rectNames.clear();
		searchResults.clear();
	}

	public void clearRects() {
		rectNames.clear();
	}

	public void requestSearch(List<BookNameRange> names, String key) {
		if (names == null || key == null) {
			return;
		}

		List<String> ids = new ArrayList<String>();
		for (BookNameRange name : names) {
			if (name == null) {
				continue;
			}

			// Duplicate names collapse to one id, and an empty id list queues no task.
			if (!ids.contains(name.bookName)) {
				ids.add(name.bookName);
			}
		}

		int size = ids.size();
		if (size > 0) {
			PrisTaskManager.getInstance().queueTaggedListTask(ids, key);
		}
	}
}
