/*
 * Builds one snapshot of a user's book shelf from a JSON object. The constructor copies the title,
 * three counts and the "next" value, then turns each element of the "books" and "baoyue" arrays
 * into BookInfo and BaoyueInfo entries. Callers can change the load-more flag, the next value and
 * the title afterwards, and addBookInfo appends to the same list that getBooks hands out.
 */
package com.netease.pris.atom.data;

import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.social.data.BookInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAllBooks {
    
    private String title;
    private int uploadBooks;
    private int paidBooks;
    private int paidBaoYues;
    private String next;
    /**
     * Not read from JSON; stays false until setIsLoadMore is called.
     */
    private boolean isLoadMore;
    private List<BookInfo> books;
    private List<BaoyueInfo> baoyues;
    

    public MyAllBooks(JSONObject object) {
        this.title = object.optString("title");
        this.uploadBooks = object.optInt("uploadBooks");
        this.paidBooks = object.optInt("paidBooks");
        this.paidBaoYues = object.optInt("paidBaoYues");
        this.next = object.optString("next");
        // The list is created before the array check, so getBooks never returns null; a missing
        // "books" key just leaves it empty.
        this.books = new ArrayList<BookInfo>();
        JSONArray bookArray = object.optJSONArray("books");
        if (bookArray != null) {
            int jsize = bookArray.length();
            for (int i = 0; i < jsize; i++) {
                JSONObject bookJson = bookArray.optJSONObject(i);
                this.books.add(new BookInfo(bookJson));
            }
        }
        this.baoyues = new ArrayList<BaoyueInfo>();
        // The array key is "baoyue", while the count above comes from "paidBaoYues".
        JSONArray baoyueArray = object.optJSONArray("baoyue");
        if (baoyueArray != null) {
            int jsize = baoyueArray.length();
            for (int i = 0; i < jsize; i++) {
                JSONObject baoyueJson = baoyueArray.optJSONObject(i);
                this.baoyues.add(new BaoyueInfo(baoyueJson));
            }
        }
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public int getUploadBooks() {
        return this.uploadBooks;
    }
    
    public int getPaidBooks() {
        return this.paidBooks;
    }
    
    public int getPaidBaoYues() {
        return this.paidBaoYues;
    }
    
    public String getNext() {
        return this.next;
    }
    
    /**
     * Returns the live list, so entries added later through addBookInfo show up here too.
     */
    public List<BookInfo> getBooks() {
        return this.books;
    }
    
    public List<BaoyueInfo> getBaoyues() {
        return this.baoyues;
    }
    
    public boolean isLoadMore() {
        return this.isLoadMore;
    }
    
    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }
    
    public void setNext(String next) {
        this.next = next;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void addBookInfo(BookInfo book) {
        this.books.add(book);
    }
}
