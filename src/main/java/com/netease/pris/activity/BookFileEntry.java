/*
 * Holds one file entry with a title, sort key and pinned and starred flags, and orders entries for
 * sorting. Pinned entries come first, then starred ones, then the rest. Within the pinned or the
 * starred group, TextMatcher.compare decides the order using sort key and title.
 */
package com.netease.pris.activity;

import com.netease.util.TextMatcher;

import java.io.File;

public class BookFileEntry implements Comparable {
    private File file;

    private String title;

    private String sortKey;

    private boolean pinned;

    private boolean starred;

    public void setFile(File aFile) {
        this.file = aFile;
    }

    public File getFile() {
        return file;
    }

    public void setPinned(boolean isPinned) {
        this.pinned = isPinned;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setStarred(boolean isStarred) {
        this.starred = isStarred;
    }

    public boolean isStarred() {
        return this.starred;
    }

    public void setTitle(String aTitle) {
        this.title = aTitle;
    }

    public void setSortKey(String key) {
        this.sortKey = key;
    }

    public String getSortKey() {
        return sortKey;
    }

    /**
     * Casts its argument, so a non-BookFileEntry throws ClassCastException and null throws
     * NullPointerException.
     */
    public int compareTo(Object another) {
        return compareEntries((BookFileEntry)another);
    }

    public int compareEntries(BookFileEntry another) {
        // The rank difference puts the flag groups in order: a pinned entry (0) against a starred
        // one (1) gives -1, so the pinned entry sorts first.
        int diff = flagRank() - another.flagRank();
        if (diff != 0) {
            return diff;
        }
        if (flagRank() < 2) {
            return TextMatcher.compare(this.sortKey, this.title, another.sortKey, another.title);
        }
        // Two unflagged entries compare as equal; they sort after flagged ones. A
        // stable sort such as Collections.sort keeps their existing order.
        return 0;
    }

    /**
     * Pinned outranks starred, so an entry with both flags ranks 0.
     */
    private int flagRank() {
        return isPinned() ? 0 : (isStarred() ? 1 : 2);
    }
}
