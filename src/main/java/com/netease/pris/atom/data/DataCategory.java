/*
 * Names the data categories, each with a fixed int code. It maps codes back to constants, chooses
 * Book or Subscribe for a subscription or an ATOM entry, and gives a range keyword for most
 * categories.
 */
package com.netease.pris.atom.data;

import com.netease.pris.atom.AtomEntry;

/**
 * 数据分类
 * 
 *
 */
public enum DataCategory
{
    Subscribe(0),
    Book(1),
    /** 杂志 */
    Magazine(2),
    /** 文章 */
    Article(3),
    Baoyue(4),
    OldBook(5);
    private DataCategory(int value) 
    {
        this.value = value;
    }
    /**
     * Code exposed through value(); the codes go 0 to 5 in declaration order.
     */
    final int value;
    public int value() {
       return value; 
    }
    /**
     * Only codes 0 to 3 are mapped. Baoyue (4), OldBook (5) and any other int give null, so
     * valueOf(Baoyue.value()) does not return Baoyue.
     */
    public static DataCategory valueOf(int v)
    {
        DataCategory value = null;
        switch (v) 
        {
        case 0:
            value = Subscribe;
            break;
        case 1:
            value = Book;
            break;
        case 2:
            value = Magazine;
            break;
        case 3:
            value = Article;
            break;
        }
        return value;
    }
    
    /**
     * 获取订阅条目所属分类类型
     * @param subscribe 订阅条目
     */
    public static DataCategory getCategory(Subscribe subscribe)
    {
        // A subscription whose isBookStatus() is true maps to Book; every other subscription maps
        // to Subscribe.
        return subscribe.isBookStatus() ? Book : Subscribe;
    }
    
    /**
     * 获取订阅条目所属分类类型
     * @param entry 订阅条目ATOM
     */
    public static DataCategory getCategory(AtomEntry entry)
    {
        return entry.isBookLike() ? Book : Subscribe;
    }
    /**
     * Magazine and OldBook match no case and return null, so callers must handle null.
     */
    public String getRange() {
    	String range = null;
    	switch (this) {
    		case Subscribe:
    			range = "news";
    			break;
    		case Book:
    			range = "book";
    			break;
    		case Article:
    			range = "article";
    			break;
    		case Baoyue:
    			range = "baoyue";
    			break;
    	}
    	return range;
    }
}
