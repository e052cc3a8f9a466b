/*
 * Loads cached articles whose subscription id hash matches the query string. It runs the
 * TmpArticleStore lookup on the loader's background thread instead of CursorLoader's
 * content-provider query.
 */
package com.netease.pris.fragments;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.netease.pris.cache.TmpArticleStore;

class StringCursorLoader extends CursorLoader {

    private Context context;
    private String  query;
    private  boolean    flag = false;

    public StringCursorLoader(Context context, String query, boolean flag) {
        super(context);
        this.context = context;
        this.flag = flag;
        this.query = query;
    }


    @Override
    protected Cursor onLoadInBackground() {
        return loadCursor();
    }

    protected Cursor loadCursor() {
        return TmpArticleStore.queryArticlesBySubIdHash(context,query);
    }
}
