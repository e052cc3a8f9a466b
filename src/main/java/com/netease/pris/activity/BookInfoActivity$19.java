/*
 * Handles the comment context-menu choices by item id. Id 0 copies the current comment's text to
 * the clipboard; id 1 runs the delete path, which for display type 2 first shows a confirmation
 * dialog and otherwise calls addCommentShare at once. Each path records a tracking point when a
 * book is loaded.
 */
package com.netease.pris.activity;

import android.text.ClipboardManager;
import android.view.MenuItem;

import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.MessageDialog;
import com.netease.pris.stat.EventTracker;

class BookInfoActivity$19 implements MenuItem.OnMenuItemClickListener {
    final BookInfoActivity activity;

    BookInfoActivity$19(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                ((ClipboardManager) this.activity.context.getSystemService("")).setText(this.activity.currentComment.getComment());
                if (this.activity.book != null) {
                    EventTracker.trackPoint("", new String[]{});
                    break;
                }
                break;
            case 1:
                // this comment type asks for confirmation before deleting
                if (this.activity.currentComment.getDisplayType() == 2) {
                    MessageDialog.create(this.activity, -1, R.string.comment_delete_text, this.activity.getString(R.string.comment_delete_text), R.string.comment_delete_delete, R.string.comment_delete_cancel, new BookInfoActivity$19$1(this)).show();
                    break;
                }
                this.activity.addCommentShare();
                if (this.activity.book != null) {
                    EventTracker.trackPoint("", new String[]{});
                    break;
                }
                break;
            default:
                break;
        }
        // Returning true marks the click as handled for every item id, unknown ones included.
        return true;
    }
}
