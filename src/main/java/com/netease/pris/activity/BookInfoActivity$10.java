/*
 * Handles a URL callback report: when the reported code equals the current book's id, the activity
 * runs request 1610 with that id.
 */
package com.netease.pris.activity;

class BookInfoActivity$10 extends UrlCallback {
    final BookInfoActivity activity;

    BookInfoActivity$10(BookInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void report(String code, String results) {
        if (this.activity.book != null && this.activity.book.getId().equals(code)) {
            this.activity.requestData(1610, null, new String[]{code}, null);
        }
    }
}
