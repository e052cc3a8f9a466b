/*
 * Supplies search-history suggestions for a dropdown. runQueryOnBackgroundThread queries stored
 * history for the current user matching the typed text, and each row shows the word read from the
 * cursor. convertToString returns the same word, which is the text a suggestion puts into the
 * field when chosen. onContentChanged is empty, so history changes do not requery the open cursor.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.cache.SearchHistoryStore;
import com.netease.service.task.ServiceFacade;

public class SearchWordAdapter extends ResourceCursorAdapter {

    /**
     * When true, the next non-empty query is skipped and returns null, and the flag resets after
     * that single skip.
     */
    private boolean skipNextQuery;

    private Context context;

    public SearchWordAdapter(Context context) {
        super(context, R.layout.simple_dropdown_item_1line, null);
        this.context = context;
        skipNextQuery = false;
    }

    public void bindView(View view, Context context,
            Cursor cursor) {
        ((TextView) view.findViewById(16908308)).setText(new SearchWord(
                cursor).getSearchWord());
    }

    public CharSequence convertToString(Cursor cursor) {
        return extractWord(cursor);
    }

    protected void onContentChanged() {
    }

    public final String extractWord(Cursor cursor) {
        return new SearchWord(cursor).getSearchWord();
    }

    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor cursor = null;
        // An empty or null constraint returns null without querying.
        if (!TextUtils.isEmpty(constraint)) {
            if (skipNextQuery)
                skipNextQuery = false;
            else
                cursor = SearchHistoryStore.querySearchHistory(this.context, ServiceFacade
                        .getInstance().getUserName(), constraint.toString(), -1);
        }
        return cursor;
    }
}
