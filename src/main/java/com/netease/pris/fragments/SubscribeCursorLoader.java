/*
 * Loads the cached articles for one Subscribe. It replaces CursorLoader's content-provider query
 * with a TmpArticleStore lookup on the loader's background thread.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.TmpArticleStore;

class SubscribeCursorLoader extends CursorLoader {

    private Context context;
    private Subscribe subscribe;
    private  boolean    flag = false;

    public SubscribeCursorLoader(Context context, Subscribe subscribe, boolean flag) {
        super(context);
        this.context = context;
        this.subscribe = subscribe;
        this.flag = flag;
    }


    @Override
    protected Cursor onLoadInBackground() {
        return loadCursor();
    }

    /**
     * onLoadInBackground delegates here, so the query can be replaced without touching the loading
     * path.
     */
    protected Cursor loadCursor() {
        return TmpArticleStore.queryArticlesForSubscribe(context, subscribe);
    }
}
