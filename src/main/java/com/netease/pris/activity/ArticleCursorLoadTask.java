/*
 * Loads the article cursor for ArticleContentActivity on a background thread and applies it on the
 * main thread. Type 8192 queries favorited articles. Any other type queries the subscription's
 * non-ad articles and scans them for activity.currentArticleId, storing the match's row position
 * in currentIndex. onPostExecute then stores the cursor on the activity and calls applyArticleData
 * with that index.
 */
package com.netease.pris.activity;

import android.database.Cursor;
import android.os.AsyncTask;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.data.Article;
import com.netease.pris.cache.TmpArticleStore;
import com.netease.pris.image.DeviceUtils;

class ArticleCursorLoadTask extends AsyncTask<Void, Void, Cursor> {

    final ArticleContentActivity activity;

    private int type;

    public ArticleCursorLoadTask(ArticleContentActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected Cursor doInBackground(final Void... params) {
        return queryCursor(params);
    }

    @Override
    protected void onPostExecute(Cursor result) {
        applyCursor(result);
    }

    protected Cursor queryCursor(final Void... params) {
        DeviceUtils.refreshNetworkState(ShareTextHelper.getContext());
        Cursor c = null;
        // The favorites branch never touches currentIndex, so the activity's existing value is
        // used.
        if(type == 8192) {
            c = TmpArticleStore.queryFavoritedArticles(ShareTextHelper.getContext());
        } else {
            c = TmpArticleStore.queryArticlesForSubscribeNonAd(ShareTextHelper.getContext(), activity.mSubscribe);

            // If the id matches the third row, currentIndex becomes 2; with no match it keeps its
            // old value. Exceptions are printed and the cursor is still returned.
            try {
                if(c != null)
                if (c.moveToFirst()) {
                    int index = 0;
                    do {
                        String articleId = Article.DBgetId(c);
                        if (activity.currentArticleId.equals(articleId)) {
                            activity.currentIndex = index;
                            break;
                        }
                        index++;
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return c;
    }

    protected void applyCursor(final Cursor result) {
        // A null cursor leaves the activity untouched.
        if (result != null) {
            activity.cursor = result;
            activity.applyArticleData(activity.currentIndex, activity.cursor, activity.mSubscribe,
                    activity.sourceId, activity.sourceName, activity.isFavorite(), activity.isRead, activity.sourceTitle,activity.offset,activity.pageIndex);
        }
    }

}
