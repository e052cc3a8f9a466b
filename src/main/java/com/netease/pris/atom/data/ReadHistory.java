/*
 * Wraps one reading-history row read from a Cursor by fixed column indexes, with the type argument
 * choosing a book layout or a subscription layout. The book layout reads the author and read time;
 * the subscription layout reads the read time plus an article id, template and URL. Fields that
 * belong only to the other layout stay null.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;

public class ReadHistory {

    private static final int SUB_CENTER_ID = 0;

    private static final int SUB_CENTER_UID = 1;

    private static final int SUB_CENTER_TITLE = 2;

    private static final int SUB_CENTER_BOOK_AUTHOR = 3;

    private static final int SUB_CENTER_READ_TIME = 4;
    
    /**
     * Shares index 3 with the author column; which field receives it depends on the layout chosen.
     */
    private static final int SUB_CENTER_BOOK_ARTICLE_ID = 3;

    private static final int SUB_CENTER_BOOK_ARTICLE_TEMPLATE = 5;

    private static final int SUB_CENTER_BOOK_ARTICLE_URL = 6;

    private int _ID;

    private long mReadtime;

    private String mId;

    private String mTitle;

    private String mBookAuthor;
    
    private String mArticleId;
    
    private String mArticleTemplate;
    
    private String mArticleURl;

    
    public ReadHistory(Cursor c, int type){
        // Only 0 selects the book layout; every other value is read as a subscription.
        if(type == 0){
            ReadHistoryBook(c);
        }
        else{
            ReadHistorySubs(c);
        }
        
    }
    
    /**
     * Public and overwrites the fields, so it can also reload an existing object from another row.
     */
    public void ReadHistoryBook(Cursor c){
        this._ID = c.getInt(SUB_CENTER_ID);
        this.mId = c.getString(SUB_CENTER_UID);
        this.mTitle = c.getString(SUB_CENTER_TITLE);
        this.mBookAuthor = c.getString(SUB_CENTER_BOOK_AUTHOR);
        this.mReadtime = c.getLong(SUB_CENTER_READ_TIME);
    }
    
    public void ReadHistorySubs(Cursor c){
        this._ID = c.getInt(SUB_CENTER_ID);
        this.mId = c.getString(SUB_CENTER_UID);
        this.mTitle = c.getString(SUB_CENTER_TITLE);
        this.mReadtime = c.getLong(SUB_CENTER_READ_TIME);
        this.mArticleId = c.getString(SUB_CENTER_BOOK_ARTICLE_ID);
        this.mArticleTemplate = c.getString(SUB_CENTER_BOOK_ARTICLE_TEMPLATE);
        this.mArticleURl = c.getString(SUB_CENTER_BOOK_ARTICLE_URL);
        
    }

    public long getReadtime() {
        return mReadtime;
    }

    public String getBookAuthor() {
        return mBookAuthor;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getId() {
        return mId;
    }

    /**
     * Returns the int row id from column 0, while getId returns the string from column 1.
     */
    public int getID() {
        return _ID;
    }
    
    public String getArticleId(){
        return mArticleId;
    }
    
    public String getArticleTemplate(){
        return mArticleTemplate;
    }
    
    public String getArticleURl(){
        return mArticleURl;
    }
}
