/*
 * Parses a recommendation module from JSON: a title, captions and urls for "more" and "refresh",
 * p_action, sTag, p_id and a list of books. The constructor reads name before calling
 * parseBookList because each parsed Subscribe is tagged with that name as its module name. The
 * books list must also exist before parsing adds to it.
 */
package com.netease.pris.atom.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookShareGuess {
	/** 标题栏名称 */
	private final String name;
	/** 点击更多的文案 */
	private final String moreName;
	/** 点击更多跳转的url */
	private final String url;
	/** 换一批文案 */
	private final String refreshName;
	/** 换一批跳转的url */
	private final String refreshUrl;
	private final int p_action;
	private final String stag;
	private final String p_id;
	/** 书籍列表 */
	private List<Subscribe> books;

	public BookShareGuess(JSONObject json) {
		books = new ArrayList<Subscribe>();
		name = json.optString("name");
		moreName = json.optString("more_name");
		url = json.optString("more_url");
		refreshName = json.optString("refresh_name");
		refreshUrl = json.optString("refresh_url");
		p_action = json.optInt("p_action");
		stag = json.optString("sTag");
		p_id = json.optString("p_id");
		parseBookList(json);
	}

	public String getName() {
		return name;
	}

	public String getMoreName() {
		return moreName;
	}

	public String getUrl() {
		return url;
	}

	public String getRefreshName() {
		return refreshName;
	}

	public String getRefreshUrl() {
		return refreshUrl;
	}

	public String getPid() {
		return p_id;
	}

	public int getAction() {
		return p_action;
	}

	public String getStag() {
		return stag;
	}

	public List<Subscribe> getBooks() {
		return books;
	}

	/**
	 * A missing list leaves books empty. Each Subscribe is built with the argument 2 and gets a
	 * 1-based position, so the first book is 1 and the third is 3.
	 */
	private void parseBookList(JSONObject json) {
		JSONArray bookArray = json.optJSONArray("list");
		if (bookArray != null) {
			for (int i = 0; i < bookArray.length(); i++) {
				JSONObject jo = bookArray.optJSONObject(i);
				Subscribe subscribe = new Subscribe(jo, 2);
				subscribe.setModuleName(name);
				subscribe.setInternalPosition(i + 1);
				books.add(subscribe);
			}
		}
	}
}
