/*
 * Represents one search term built from a history row, a feed element, a JSON object or plain
 * text, with an optional category that tells books, magazines and other kinds apart. A term with
 * an id points to an exact item and one with an href to an exact category, while isSearchWord is
 * true only when neither is set. Equality, hashing, ordering and toString all use the word text
 * alone, so two terms with the same text but different ids count as equal.
 */
package com.netease.pris.atom.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.netease.xml.AtomElement;

import org.json.JSONObject;

public class SearchWord implements Comparable<SearchWord> {

    private static final int TYPE_HISTORY = 0;
    private static final int TYPE_DEFAULT = 1;

    // database
    private static final int C_SEARCH_WORD = 1;
    /**
     * Index 1, the "content" column, is where the Cursor constructor reads the word.
     */
    public static String[] PROJECTION = {
        "_id", "content", "timestamp"
    };
    
    private String mWord;
    private String mDesc;
    private String mId;
    private String mHref;
    private String mCover;
    private String mAuthor;
    /**
     * Terms default to TYPE_DEFAULT; only the Cursor constructor or a "t" attribute of 0 marks one
     * as history.
     */
    private int mType = TYPE_DEFAULT;
    // 用来识别是期刊还是书
    private DataCategory mCategory;

    public SearchWord(String word) {
        mWord = word;
    }

    public SearchWord(String word, DataCategory category) {
        mWord = word;
        mCategory = category;
    }

    public SearchWord(Cursor c) {
        mWord = c.getString(C_SEARCH_WORD);
        mType = TYPE_HISTORY;
    }

    public SearchWord(AtomElement e, DataCategory category) {
        mWord = e.getText();
        mId = e.getAttribute("id");
        mHref = e.getAttribute("href");
        mCover = e.getAttribute("cover");
        mAuthor = e.getAttribute("author");
        // Any int is accepted here; isHistory recognises only 0.
        mType = e.getIntAttribute("t", TYPE_DEFAULT);
        mDesc = e.getAttribute("d");
        mCategory = category;
    }

    public SearchWord(JSONObject obj){
        mDesc = obj.optString("desc");
        mWord = obj.optString("words");
        String category = obj.optString("category");
        // "news" maps to Subscribe; any other or missing value leaves the category null.
        if(category != null && category.length() > 0){
            if(category.equals("news")){
                mCategory = DataCategory.Subscribe;
            }
            else if(category.equals("book")){
                mCategory = DataCategory.Book;
            }
            else if(category.equals("article")){
                mCategory = DataCategory.Article;
            }
        }
    }
    
    public DataCategory getDataCategory() {
    	return mCategory;
    }
    
    public boolean isBookSearchWord() {
    	// Baoyue terms count as book terms too.
    	return mCategory == DataCategory.Book || mCategory == DataCategory.Baoyue;
    }
    
    public boolean isMagazineSearchWord() {
    	return mCategory == DataCategory.Magazine;
    }
    
    public boolean isExactSearchWord() {
        return mId != null && mId.length() > 0;
    }

    public boolean isExactSearchCover() {
        return !TextUtils.isEmpty(mId) && !TextUtils.isEmpty(mCover);
    }
    
    public boolean isExactCategorySearchWord() {
    	return mHref != null && mHref.length() > 0;
    }
    
    public boolean isSearchWord() {
        return (mId == null || mId.length() == 0) && (mHref == null || mHref.length() == 0); 
    }
    
    public boolean isHistory() {
        return mType == TYPE_HISTORY;
    }
    
    public String getSearchWord() {
        return mWord;
    }
    
    public String getSearchDesc() {
    	return mDesc;
    }
    
    public String getSearchId() {
        return mId;
    }
    
    public String getSearchHref() {
    	return mHref;
    }

    public String getSearchCover() {
        return mCover;
    }

    public String getSearchAuthor() {
        return mAuthor;
    }
    
    @Override
    public int compareTo(SearchWord another) {
        // Plain case-sensitive String order of the word text.
        return mWord.compareTo(another.mWord);
    }
    
    @Override
    public boolean equals(Object o) {
    	if (o != null) {
    		if (o instanceof String) {
    			// A plain String is also accepted and compared against the word text.
    			return mWord.equals(o);
    		} else if (o instanceof SearchWord) {
    			return mWord.equals(((SearchWord) o).mWord);
    		}
    	}
    	return super.equals(o);
    }
    
    @Override
    public int hashCode() {
    	// Built from the word alone so it agrees with equals.
    	return mWord.hashCode();
    }
    
    @Override
    public String toString() {
        return mWord;
    }
}
