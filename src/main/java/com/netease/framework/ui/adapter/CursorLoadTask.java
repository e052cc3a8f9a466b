/*
 * Runs a query off the main thread and hands the cursor to an adapter and an optional callback.
 * AsyncTask runs loadCursor on a worker thread, then runs deliverResult on the main thread.
 */
package com.netease.framework.ui.adapter;

import android.database.Cursor;
import android.os.AsyncTask;

import com.netease.pris.cache.CursorUtils;

public class CursorLoadTask extends AsyncTask
{
	private MultiItemCursorAdapter adapter;
	private String query;
	private CursorCallback callback;

	@Override
	protected Object doInBackground(Object[] params)
	{
		return loadCursor((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deliverResult((android.database.Cursor) result);
	}

	public static void start(MultiItemCursorAdapter adapter, String query, CursorCallback callback)
	{
		final CursorLoadTask task = new CursorLoadTask(adapter, query, callback);
		// Each call builds a new task, because an AsyncTask can execute only once.
		task.execute(new Void[0]);
	}

	public CursorLoadTask(MultiItemCursorAdapter adapter, String query, CursorCallback callback)
	{
		this.adapter = adapter;
		this.query = query;
		this.callback = callback;
	}

	protected Cursor loadCursor(Void... params)
	{
		final Cursor cursor = CursorUtils.query(query);
		if (cursor != null) {
			// The count is touched here on the worker thread, so any work the cursor does to count
			// its rows is done before it reaches the UI.
			cursor.getCount();
		}
		return cursor;
	}

	protected void deliverResult(Cursor cursor)
	{
		if (adapter != null) {
			// setCursor closes the adapter's previous cursor, and the new one is assigned before
			// the callback sees it. Null is passed through to both.
			adapter.setCursor(cursor);
		}
		if (callback != null) {
			callback.onCursorLoaded(cursor);
		}
	}
}
