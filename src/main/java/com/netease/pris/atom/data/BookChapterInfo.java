/*
 * Holds chapter update info for one book. It is filled either from a Subscribe or from a database
 * cursor row. The cursor constructor expects the columns in Projection order, and the C_*
 * constants are those positions. The update methods refresh the title, category and follow state
 * from a Subscribe or a Book. compareTo orders entries by update time, newest first.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;

public class BookChapterInfo implements Comparable<BookChapterInfo> {
    
    /**
     * The column order here must match the C_* indexes below. A cursor queried with another order
     * would read the wrong values.
     */
    public static final String[] Projection = { "book_id",
        "l_u_cid", "l_u_cdesc",
        "l_u_count", "book_updated_time",
        "l_u_ctime"};

    private static final int C_BOOK_ID = 0;
    private static final int C_CHAPTER_ID = 1;
    private static final int C_CHAPTER_DESC = 2;
    private static final int C_CHAPATER_COUNT = 3;
    private static final int C_UPDATE = 4;
    private static final int C_UPDATE_CHECK_TIME = 5;

    private String cid;
    private String chapter;
    private int newCount;
    private long update;
    private String bookId;
    private String bookTitle;
    private DataCategory category;
    private boolean isBookFollow;

    public BookChapterInfo() {
    }

    /**
     * Leaves cid, chapter and newCount at their defaults: null, null and 0.
     */
    public BookChapterInfo(Subscribe book) {
        bookId = book.getId();
        update = book.getUpdated();
        bookTitle = book.getTitle();
        category = DataCenter.getDataCategory(book);
        isBookFollow = book.isBookFollow();
    }

    /**
     * Fills only the id, chapter and time fields. bookTitle, category and isBookFollow stay unset
     * until an update method is called.
     */
    public BookChapterInfo(Cursor cursor) {
        bookId = cursor.getString(C_BOOK_ID);
        cid = cursor.getString(C_CHAPTER_ID);
        chapter = cursor.getString(C_CHAPTER_DESC);
        newCount = cursor.getInt(C_CHAPATER_COUNT);
        // Keeps the later of the book's updated time and the check time. For example, 1000 and
        // 1500 gives 1500.
        update = Math.max(cursor.getLong(C_UPDATE), cursor.getLong(C_UPDATE_CHECK_TIME));
    }

    public void update(Subscribe book) {
        bookTitle = book.getTitle();
        setCategory(DataCenter.getDataCategory(book));
        setBookFollow(book.isBookFollow());
    }

    public void update(Book book) {
        bookTitle = book.getTitle();
        setCategory(book.getCategory());
        setBookFollow(book.isBookFollow());
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public boolean isBookFollow() {
        return isBookFollow;
    }

    public void setBookFollow(boolean isBookFollow) {
        this.isBookFollow = isBookFollow;
    }

    public DataCategory getCategory() {
        return category;
    }

    public void setCategory(DataCategory category) {
        this.category = category;
    }
    
    public long getUpdate() {
        return update;
    }

    public void setUpdate(long update) {
        this.update = update;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterId() {
        return cid;
    }

    public void setChapterId(String cid) {
        this.cid = cid;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }
    
    public int getNewCount() {
        return newCount;
    }
    
    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    /**
     * Reverses the natural order so that a larger update sorts first, for example 2000 before
     * 1000. Sorting a list therefore puts the newest books first, and equal times return 0.
     */
    @Override
    public int compareTo(BookChapterInfo info) {

        int result = 0;

        if (this.update < info.getUpdate()) {
            result = 1;
        } else if (this.update > info.getUpdate()) {
            result = -1;
        }
        return result;
    }
}
