/*
 * Background thread that takes a collection of path strings and passes each one, in iteration
 * order, to BookDao.deleteBookFiles off the caller's thread.
 */
package com.netease.pris.cache;

import java.util.Collection;
import java.util.Iterator;

final class CleanTempThread extends Thread {

	final Collection paths;


	CleanTempThread(Collection collection) {
		paths = collection;
	}

	@Override
	public void run() {
		for (Iterator iter = paths.iterator(); iter.hasNext();) {
			String path = (String) iter.next();
			BookDao.deleteBookFiles(path);
		}
	}
}
