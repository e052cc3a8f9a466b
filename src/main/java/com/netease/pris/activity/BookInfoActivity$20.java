/*
 * Subscriber for the first page of book comments: on success it sets the section title and the
 * more button and fills the list; on a service error it shows the failure view.
 */
package com.netease.pris.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.library.service.DataHolder;
import com.netease.library.service.ErrorSubscriber;
import com.netease.library.service.ServiceException;
import com.netease.library.service.model.CommentInfo;

import java.util.List;

class BookInfoActivity$20 extends ErrorSubscriber {
    final BookInfoActivity activity;

    BookInfoActivity$20(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(Object value) {
        showComments((DataHolder) value);
    }

    @Override
    public void onServiceError(ServiceException e) {
        this.activity.showFailure();
    }

    public void showComments(DataHolder<List<CommentInfo>> result) {
        List<CommentInfo> comments = result.getValue();
        // A null or empty list hides the more button, and fillComments still runs with that same
        // value.
        if (comments == null || comments.size() <= 0) {
            this.activity.moreCommentButton.setVisibility(View.GONE);
        } else {
            CommentInfo info = comments.get(0);
            // The first entry is kept as selectedComment even when it is a header.
            this.activity.selectedComment = info;
            // a leading header entry only sets the section title
            if (info.getValue() == 1) {
                ((TextView) this.activity.findViewById(R.id.tv_comment_title)).setText(this.activity.getString(info.getStyle() == 1 ? R.string.info_book_comment_best : R.string.info_book_comment_latest));
                // Removing the header keeps it out of fillComments; for example a header with
                // style 1 picks the best-comments title, any other style the latest-comments one.
                comments.remove(0);
            }
            // An empty or null key in the result hides the more button; any other key shows it.
            this.activity.moreCommentButton.setVisibility(TextUtils.isEmpty(result.getKey()) ? View.GONE : View.VISIBLE);
        }
        this.activity.fillComments(comments);
    }
}
