package com.netease.pris.activity;

import com.netease.util.TextMatcher;

import java.io.File;

/**
 * Pinned entries sort before starred ones. Two entries with the same flag are ordered by sort key
 * and title.
 */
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
     * Raw Comparable: the cast throws ClassCastException for anything that is not a BookFileEntry.
     */
    public int compareTo(Object another) {
        return compareEntries((BookFileEntry)another);
    }

    public int compareEntries(BookFileEntry another) {
        if (isPinned() && another.isPinned()) {
            return TextMatcher.compare(this.sortKey, this.title, another.sortKey, another.title);
        }
        if (isStarred() && another.isStarred()) {
            return TextMatcher.compare(this.sortKey, this.title, another.sortKey, another.title);
        }
        if (isPinned() && another.isStarred()) {
            return -1;
        }
        if (isStarred() && another.isPinned()) {
            return 1;
        }
        // Two unflagged entries compare as equal, and so do a flagged and an unflagged one. A
        // stable sort such as Collections.sort keeps their existing order.
        return 0;
    }
}
