/*
 * Opens the history entry behind a clicked list row: the constructor takes the ReadHistory from
 * the view's tag, doInBackground looks up its subscription through SubscribeDbManager, and
 * onPostExecute on the UI thread either opens the subscription details (historyType 0) or starts
 * ArticleContentActivity with an Article built from the history fields (historyType 1), recording
 * an EventTracker point after either.
 */
package com.netease.pris.mall.fragment.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.netease.b.subscribe.SubscribeNavigator;
import com.netease.pris.activity.ArticleContentActivity;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.ReadHistory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.stat.EventTracker;

class OpenHistoryItemTask extends AsyncTask<Void, Void, Subscribe> {

    final ReadHistoryFragment fragment;
    ReadHistory history;

    @Override
    protected Subscribe doInBackground(Void... params) {
        return loadSubscribe(params);
    }

    @Override
    protected void onPostExecute(Subscribe sub) {
        openItem(sub);
    }

    public OpenHistoryItemTask(ReadHistoryFragment fragment, View v){
        this.fragment = fragment;
        // The tag must be a ReadHistory; another type throws ClassCastException here, and a null
        // tag fails later in loadSubscribe.
        history = (ReadHistory) v.getTag();
    }

    protected Subscribe loadSubscribe(Void... params) {
        // Fallback used when the database has no entry, so this method never returns null.
        Subscribe sub = new Subscribe(history.getId(), 8);
        Subscribe temp = SubscribeDbManager.findBookInfo(fragment.context, sub.getId());
        if (temp != null)
            sub = temp;
        return sub;
    }

    protected void openItem(Subscribe sub) {
        if (fragment.historyType == 0) {
            if (sub != null) {

                if(null != fragment.context) {
                    SubscribeNavigator.openSubsInfo(fragment.context, sub);
                    EventTracker.trackPoint("", new String[]{});
                }
            }
        } else if (fragment.historyType == 1) {
            // Entries without an article id open nothing.
            if (sub != null && history.getArticleId() != null){
                Article article = new Article(history.getArticleId());
                article.setTemplate(history.getArticleTemplate());
                article.setTitle(history.getTitle());
                article.setLink_Alernate(history.getArticleURl());
                ArticleContentActivity.start((Context) fragment.getActivity(), article);
                EventTracker.trackPoint("", new String[]{});
            }
        }
    }
}
