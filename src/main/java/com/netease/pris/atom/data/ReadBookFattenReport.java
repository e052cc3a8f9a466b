/*
 * Holds a book id and article id pair, optionally with an int id; the id stays 0 when the
 * two-argument constructor is used.
 */
package com.netease.pris.atom.data;

public class ReadBookFattenReport {
    
    private int mId;
    private final String mBookId;
    private final String mArticleId;
    
    public ReadBookFattenReport(String bookId, String articleId) {
        mBookId = bookId;
        mArticleId = articleId;
    }

    public ReadBookFattenReport(int id, String bookId, String articleId) {
        this(bookId, articleId);
        mId = id;
    }
    
    public int getId() {
        return mId;
    }
    
    
    public String getBookId() {
        return mBookId;
    }
    
    public String getArticleId() {
        return mArticleId;
    }
}
