/*
 * Reloads the article rows for ArticleContentActivity on a background thread and hands them back
 * on the UI thread. loadCursor chooses between the favourited-articles query and the
 * subscription's non-ad query by the subscription's entry status. onCursorLoaded gives the new
 * cursor to the pager adapter and clears the activity's mLoading flag. It shows a "no new data"
 * toast when the current page is still the last row.
 */
package com.netease.pris.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.cache.TmpArticleStore;

import java.util.concurrent.RejectedExecutionException;

class ArticleCursorReloadTask extends AsyncTask<Void, Void, Cursor> {

    final ArticleContentActivity activity;

    protected void onCursorLoaded(Cursor cursor) {
        // A null cursor leaves the adapter's data as it was.
        if (cursor != null && activity.pagerAdapter != null) {
            activity.pagerAdapter.setCursor(cursor);
        }

        // Cleared even when the cursor is null, so the next visit to the last page can start
        // another reload.
        activity.mLoading = false;
        if (this.activity.pager != null) {
            if (cursor != null && !cursor.isClosed()
                    && this.activity.pager.getCurrentItem() + 1 >= cursor.getCount()) {
                this.activity.cachedCursor = null;
                ToastUtils.showBottomToast(this.activity.mContext,
                        R.string.no_new_data, Toast.LENGTH_SHORT);
            }
        }
    }

    public ArticleCursorReloadTask(ArticleContentActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("NewApi")
    public void executeTask() {
        try {
            // From Honeycomb on, the thread-pool executor lets this run alongside other
            // AsyncTasks. Older versions use plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                execute(new Void[0]);
            }
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return loadCursor(params);
    }

    protected Cursor loadCursor(Void[] params) {
        // No subscription gives status 0, which leads to the subscription query with a null
        // subscription.
        int entryStatus = activity.mSubscribe == null ? 0
                : activity.mSubscribe.getEntryStatus_Format();
        Context context = ShareTextHelper.getContext();
        // 8192 marks the favorites list
        Cursor cursor = entryStatus == 8192 ? TmpArticleStore
                .queryFavoritedArticles(context)
                : TmpArticleStore.queryArticlesForSubscribeNonAd(context, activity.mSubscribe);
        return cursor;
    }

    protected void onPostExecute(Cursor cursor) {
        // Runs on the UI thread, which is why onCursorLoaded may touch the adapter, pager and
        // toast.
        onCursorLoaded(cursor);
    }
}
