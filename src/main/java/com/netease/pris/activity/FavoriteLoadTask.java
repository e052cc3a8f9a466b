/*
 * Queries favorited articles off the UI thread and keeps the cursor in the activity's cursor
 * field, then on the UI thread wraps it in a new list adapter.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.netease.pris.activity.adapter.SubsSourceNewsListAdapter;
import com.netease.pris.cache.TmpArticleStore;

import java.lang.ref.WeakReference;

class FavoriteLoadTask extends AsyncTask<Void, Void, Cursor> {

	final FavoriteListActivity activity;
	/**
	 * Weak so the task holds no strong reference to the context; if the context has been
	 * collected, the query stores null and nothing is shown.
	 */
	private WeakReference<Context> contextRef;
	private boolean loadMore;

	public FavoriteLoadTask(FavoriteListActivity activity, Context ctx, boolean loadMore) {
		this.activity = activity;
		contextRef = new WeakReference<Context>(ctx);
		this.loadMore = loadMore;
	}

	@Override
	protected Cursor doInBackground(Void... params) {
		return queryFavorites();
	}

	@Override
	protected void onPostExecute(Cursor c) {
		showFavorites(c);
	}

	protected Cursor queryFavorites() {
		Context ctx = contextRef.get();
		if (ctx != null) {
			this.activity.cursor = TmpArticleStore.queryFavoritedArticles(ctx);
		} else {
			this.activity.cursor = null;
		}
		return this.activity.cursor;
	}

	protected void showFavorites(Cursor c) {
		Context ctx = contextRef.get();
		if (c != null && ctx != null) {
			this.activity.adapter = new SubsSourceNewsListAdapter(ctx, c, true);
			this.activity.adapter.setReadDimmed(true);
			this.activity.listView.setAdapter(this.activity.adapter);
			// loadMore true goes on to loadFirstPage; false removes deleted favorites and hides
			// the empty view, the footer and its progress.
			if (loadMore) {
				this.activity.loadFirstPage();
			}
			if (!loadMore) {
				this.activity.removeDeletedFavorites();
				this.activity.emptyView.setVisibility(View.GONE);
				this.activity.listView.removeFooterView(this.activity.footView);
				this.activity.showFooterProgress(false);
			}
		}
	}
}
