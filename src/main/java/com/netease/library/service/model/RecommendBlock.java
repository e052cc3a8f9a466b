/*
 * Parses one recommendation block, which sits under the "recBook" key, into texts, start and end
 * times, and a list of Book objects. Each book gets only its id, title and cover, and is marked as
 * selected. If "recBook" is missing, every field except books stays null.
 */
package com.netease.library.service.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONArray;
import com.netease.pris.atom.data.Book;

import java.util.ArrayList;

/**
 * 推荐模块
 */
public class RecommendBlock {
    
    private String recommendText;
    private String recommendDesc;
    private String startTime;
    private String endTime;
    private ArrayList<Book> books;    
    
    public RecommendBlock(JSONObject json){
        // Created before parsing, so getBooks returns an empty list rather than null when there is
        // no "recBook".
        books = new ArrayList<Book>();
    	JSONObject bjson = json.getJSONObject("recBook");
        if (bjson != null) {
            this.recommendText = bjson.getString("recText");
            this.recommendDesc = bjson.getString("recDesc");
            this.startTime = bjson.getString("startTime");
            this.endTime = bjson.getString("endTime");
            JSONArray jarray = bjson.getJSONArray("list");
            // An absent or empty "list" adds no books and is not treated as an error.
            if (jarray != null && jarray.size() > 0) {
                for (int i = 0; i < jarray.size(); i++) {
                    JSONObject j = jarray.getJSONObject(i);
                    Book book = new Book();
                    book.setId(j.getString("id"));
                    book.setTitle(j.getString("title"));
                    book.setCover(j.getString("cover"));
                    // Every parsed book starts out selected.
                    book.setIsSelected(true);
                    books.add(book);
                }
            }
        }
    }

	public String getRecommendText() {
		return recommendText;
	}

	public String getRecommendDesc() {
		return recommendDesc;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public ArrayList<Book> getBooks() {
		return books;
	}

}
