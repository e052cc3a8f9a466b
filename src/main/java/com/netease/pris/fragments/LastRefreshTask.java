/*
 * Reads a stored last-refresh time in the background. Once that time is 30 minutes or more in the
 * past, it starts a refresh on the owning FeedListFragment.
 */
package com.netease.pris.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.netease.pris.cache.TmpArticleStore;

class LastRefreshTask extends AsyncTask<String, Void, Long> {


    final FeedListFragment owner;

    LastRefreshTask(FeedListFragment fragment) {
        owner = fragment;
    }

    @Override
    protected Long doInBackground(final String... filepaths) {
        return queryLastRefreshTime(filepaths);
    }

    @Override
    protected void onPostExecute(final Long result) {
        onRefreshTimeLoaded(result);
    }

    protected Long queryLastRefreshTime(final String... params) {
        // Only the first path argument is used.
        return TmpArticleStore.queryRefreshTime(params[0]);
    }

    protected void onRefreshTimeLoaded(final Long refreshTime) {
        // For example, a refresh 45 minutes ago is past the 30-minute limit. The refresh starts
        // only if the loading view isn't visible and no refresh is already running.
        final long timeInterval = System.currentTimeMillis() - refreshTime;
        if ((owner.loadingView == null || owner.loadingView.getVisibility() != View.VISIBLE)
            && timeInterval >= 1000*60*30) {
            if (owner.refreshView != null && !owner.refreshView.isRefreshing()) {
                owner.refreshView.startRefresh(true);
            }
        }
    }

}
