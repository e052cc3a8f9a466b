/*
 * A sub-center list whose adapter uses display type 3 for a promoted category and 8 otherwise,
 * including when no category is set.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;

public class BookTopicView extends SubCenterListView{

    public BookTopicView(Context context) {
        super(context);
    }

    public BookTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected BookstoreListAdapter createAdapter(int type, Cursor cursor, String title) {
        // The adapter's boolean flag is true only when the title is non-empty.
        BookstoreListAdapter adapter = new BookstoreListAdapter(getContext(), type, cursor, !TextUtils.isEmpty(title));
        if(category != null && category.isPromoted()){
            adapter.setDisplayType(3);
        }else{
            adapter.setDisplayType(8);
        }

        return adapter;
    }

}
