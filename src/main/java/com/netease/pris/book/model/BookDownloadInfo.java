/*
 * Holds the download record of one book, built from a Subscribe by fromSubscribe. Its state lives
 * in the integer status: -1 is failed, 0 is pending, and 2 or 3 is downloaded. updateStatus picks
 * 3 for a local book and 2 otherwise. Equality and hashing both use only bookId, so two records
 * for the same book match in hash-based collections.
 */
package com.netease.pris.book.model;

import com.netease.pris.atom.data.Subscribe;

import java.io.File;
import java.util.HashMap;

public class BookDownloadInfo
{
    public String                     path;
    public String                     bookId;
    public String                     bookMimeType;
    public String                     mediaType;
    public String                     coverImage;

    public String[]                   tags;
    public int                        pageCount;
    public int                        sortOrder;
    public long                       size;
    public HashMap<String, Long>      timestamps;
    public HashMap<String, Integer>   counts;

    /**
     * Stored as an int rather than a boolean; only the value 1 counts as enabled in isEnabled.
     */
    public int                        enabled  = 1;
    public int                        status   = 0;
    public boolean                    isLocal  = false;
    public String                     extra;
    public boolean                    selected;

    public String                     title;
    public int                        visible  = 0;

    /**
     * Returns null for a null input. Otherwise it copies the id, title, mime types, path and
     * cover, and takes the size from the Subscribe.
     */
    public static BookDownloadInfo fromSubscribe(Subscribe book)
    {
        if (null == book) {
            return null;
        }

        BookDownloadInfo d = new BookDownloadInfo();

        d.bookId = book.getId();
        d.title = book.getTitle();
        d.mediaType = MimeType.DOWNLOAD_MEDIA_TYPE.toString();
        d.bookMimeType = MimeType.get(book.getBookMime()).toString();
        d.path = book.getBookPath();
        d.coverImage = book.getBookListCoverImage();

        d.size = book.getBookSize();
        // A size of 0 or less falls back to the length of the file at path. File.length returns 0
        // for a missing file, so the size can still end up 0.
        if (d.size <= 0) {
            d.size = new File(d.path).length();
        }

        return d;
    }

    public boolean isEnabled()
    {
        return (1 == this.enabled);
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled ? 1 : 0;

        // The visibility flag follows the enabled flag
        //
        setVisible(enabled);
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible ? 1 : 0;
    }

    public boolean isDownloaded()
    {
        // Status 2 and 3 both count as downloaded
        return (2 == this.status || 3 == this.status);
    }

    /**
     * Marks the record downloaded, using 3 for a local book and 2 otherwise; isDownloaded accepts
     * both values.
     */
    public void updateStatus()
    {
        if (isLocal) {
            status = 3;
        }
        else {
            status = 2;
        }
    }

    public boolean isFailed()
    {
        return (-1 == this.status);
    }

    public boolean isPending()
    {
        return (0 == this.status);
    }

    @Override
    public boolean equals(Object o)
    {
        // Records are equal when their bookIds are equal, and hashCode uses the same field, so the
        // two stay consistent.
        return (null != o && o instanceof BookDownloadInfo) ? this.bookId.equals(((BookDownloadInfo) o).bookId) : super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return bookId.hashCode();
    }

}
