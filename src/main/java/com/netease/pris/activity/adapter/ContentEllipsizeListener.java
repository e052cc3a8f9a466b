/*
 * Once a post's content view has laid out its lines, moves the text past the first four lines into
 * a second text view. It finds that view through the holder stored as the content view's tag.
 */
package com.netease.pris.activity.adapter;

import android.view.View;
import android.widget.TextView;

import com.netease.pris.activity.view.TextViewListener;
import com.netease.pris.atom.data.Article;

class ContentEllipsizeListener implements TextViewListener {

    final MblogListAdapter owner;


    private Article article;

    public ContentEllipsizeListener(final MblogListAdapter owner, final Article article) {
        this.owner = owner;
        this.article = article;
    }

    // text beyond the fourth line is moved into the holder's second content view
    @Override
    public void onTextViewReady(final TextView textView) {
        final java.lang.Object obj = textView.getTag();
        MblogItemHolder holder = null;
        if (obj instanceof MblogItemHolder) {
            holder = (MblogItemHolder) obj;
        }
        // Skips the work when the row has since been rebound to another article, since recycled
        // rows reuse the same holder.
        if (holder != null && article == holder.article) {
            String content = textView.getText().toString();
            if (4 >= textView
                    .getLineCount()) {
                if (holder != null) {
                    holder.secondContent.setVisibility(View.GONE);
                    holder.secondContent.setText(null);
                }
            } else {
                int index = textView.getLayout()
                        .getLineVisibleEnd(3);
                if (holder != null) {
                    holder.secondContent.setVisibility(View.VISIBLE);
                    holder.secondContent.setText(content.subSequence(index,
                            content.length()));
                }

            }
        }
    }
}
