/*
 * Lists the search results of BookSearchActivity, one row per BookSearchResult. It reads results
 * and highlightColor straight from the activity, so each row reflects what that list holds at bind
 * time. Row views are reused, but their children are looked up again on every bind.
 */
package com.netease.pris.activity;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.book.model.BookSearchResult;

class BookSearchResultAdapter extends BaseAdapter {

    final BookSearchActivity activity;

    BookSearchResultAdapter(BookSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(activity).inflate(
                    R.layout.book_search_item, null);
        }

        BookSearchResult annotation = activity.results.get(position);

        TextView percentageTv = (TextView) view
                .findViewById(R.id.book_search_percentage_tv);
        percentageTv.setText(String.format("", annotation.ratio * 100));

        TextView contentTv = (TextView) view
                .findViewById(R.id.book_search_content_tv);
        // The three leading dots shift every index in content by 3, and the span bounds below add
        // that 3 back.
        String content = "..." + annotation.content + "...";
        SpannableString spannable = new SpannableString(content);
        // startOffset and endOffset are measured on the same scale as offset, where content
        // begins; endOffset is inclusive, hence the extra 1. With offset 100, startOffset 105 and
        // endOffset 108, the span runs from 8 to 12, coloring content indices 5 to 8.
        spannable.setSpan(new ForegroundColorSpan(activity.highlightColor),
                annotation.startOffset - annotation.offset + 3, annotation.endOffset
                        - annotation.offset + 3 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTv.setText(spannable);

        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return activity.results.get(position);
    }

    @Override
    public int getCount() {
        return activity.results.size();
    }

}
