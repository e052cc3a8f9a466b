/*
 * Applies one download progress record to the book page on the UI thread, where parts holds the
 * record split on "|": parts[0] is a book id and parts[1] is a progress number.
 */
package com.netease.pris.activity;

import com.netease.juvpris.R;

class BookInfoActivity$8$1 implements Runnable {
    final Object info;
    final String[] parts;
    final BookInfoActivity$8 listener;

    BookInfoActivity$8$1(BookInfoActivity$8 listener, Object info, String[] parts) {
        this.listener = listener;
        this.info = info;
        this.parts = parts;
    }

    @Override
    public void run() {
        // Only a String record for the current book changes anything, and only when the progress
        // bar exists.
        if (this.info != null && (this.info instanceof String) && this.listener.activity.book != null && this.parts[0].equals(this.listener.activity.book.getId()) && this.listener.activity.downloadProgressBar != null) {
            // While the progress layout is gone (visibility 8), a book that is not live enters the
            // downloading state at 5. mDownloadPaused is cleared for subscribed books.
            if (!this.listener.activity.book.isBookLive() && this.listener.activity.mProgressLayout.getVisibility() == 8) {
                this.listener.activity.downloadProgressBar.setProgress(5);
                if (this.listener.activity.book.isSubscribed()) {
                    this.listener.activity.mDownloadPaused = false;
                }
                BookInfoActivity.showDownloadingState(this.listener.activity, R.string.info_book_downloading);
            }
            // Progress only moves forward: a value of 40 arriving after 60 is ignored. parseInt
            // throws on a second field that is not numeric.
            if (Integer.parseInt(this.parts[1]) > this.listener.activity.downloadProgressBar.getProgress()) {
                this.listener.activity.downloadProgressBar.setProgress(Integer.parseInt(this.parts[1]));
            }
        }
    }
}
