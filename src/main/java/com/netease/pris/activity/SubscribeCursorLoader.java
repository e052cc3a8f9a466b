/*
 * CursorLoader for one subscription's articles: onLoadInBackground, which the loader runs off the
 * main thread, delegates to loadCursor, which returns TmpArticleStore.queryArticlesForSubscribe
 * for the stored context and Subscribe instead of a content-provider query.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.TmpArticleStore;

class SubscribeCursorLoader extends CursorLoader {

    private Context context;

    private boolean autoLoad = false;

    private Subscribe subscribe;

    @Override
    protected Cursor onLoadInBackground() {
        return loadCursor();
    }

    public SubscribeCursorLoader(Context context, Subscribe book, boolean autoLoad) {
        super(context);
        this.context = context;
        this.subscribe = book;
        this.autoLoad = autoLoad;
    }

    protected Cursor loadCursor() {
        return TmpArticleStore.queryArticlesForSubscribe(context, subscribe);
    }
}
