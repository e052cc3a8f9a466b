package com.netease.library.service.model;

import com.a.a.e_2;
import com.a.a.b_2;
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
    
    /**
     * books is created first, so it is never null. When "recBook" is absent, the text and time
     * fields stay null and the list stays empty.
     */
    public RecommendBlock(e_2 json){
        books = new ArrayList<Book>();
    	e_2 bjson = json.c("recBook");
        if (bjson != null) {
            this.recommendText = bjson.j("recText");
            this.recommendDesc = bjson.j("recDesc");
            this.startTime = bjson.j("startTime");
            this.endTime = bjson.j("endTime");
            b_2 jarray = bjson.d("list");
            if (jarray != null && jarray.size() > 0) {
                for (int i = 0; i < jarray.size(); i++) {
                    e_2 j = jarray.a(i);
                    Book book = new Book();
                    book.setId(j.j("id"));
                    book.setTitle(j.j("title"));
                    book.setCover(j.j("cover"));
                    // Every recommended book starts out selected.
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
