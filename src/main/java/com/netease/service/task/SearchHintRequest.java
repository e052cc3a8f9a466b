/*
 * Builds and runs search-hint requests: id 1112 fetches hints for a keyword, either from a
 * template URL or from a fixed path, and id 1113 fetches the default hints. For 1112,
 * AssociateSearchHintRequest parses the response into SearchWords. These are merged after any
 * stored associate words, which loadAssociate adds at most once, and the result is delivered with
 * the keyword itself first. For 1113, DefaultSearchHintRequest yields one SearchWord that is
 * passed on as is.
 */
package com.netease.service.task;

import android.text.TextUtils;

import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.SearchWord;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedList;

public class SearchHintRequest extends ProtocolRequest {

	String searchUrl;
	String keyword;
	DataCategory category;
	boolean includeAssociate;
	
	LinkedList<SearchWord> words = new LinkedList<SearchWord>();
	/**
	 * Cleared by the first loadAssociate call, so stored associate words are added to words at
	 * most once per task.
	 */
	boolean firstLoad = true;
	
	protected SearchHintRequest(int taskId) {
		super(taskId);
		setPriority(4);
	}
	
	public static SearchHintRequest create(DataCategory category, String keyword, boolean includeAssociate) {
		SearchHintRequest task = new SearchHintRequest(1112);
		task.category = category;
		task.keyword = keyword;
		task.includeAssociate = includeAssociate;
		return task;
	}
	
	/**
	 * The url may hold {searchTerms} and {category} placeholders, which execute replaces.
	 */
	public static SearchHintRequest createWithUrl(String url, DataCategory category, String keyword, boolean includeAssociate) {
		SearchHintRequest task = new SearchHintRequest(1112);
		task.searchUrl = url;
		task.category = category;
		task.keyword = keyword;
		task.includeAssociate = includeAssociate;
		return task;
	}

	public static SearchHintRequest createDefault() {
		return new SearchHintRequest(1113);
	}
	
	@Override
	public void execute() {
		PrisRequest hr = null;
	
		switch (getTaskId()) {
		case 1112:
			// A null or blank keyword builds no request, so the task reports failure and finishes.
			if(keyword != null && keyword.trim().length() > 0) {
				String url;
				if (!TextUtils.isEmpty(searchUrl)) {
					url = searchUrl.replace("{searchTerms}",  
							URLEncoder.encode(keyword.trim()));
					// In this branch category is used without a null check, unlike the fixed-path
					// branch below.
					url = url.replace("{category}", category.getRange());
					hr = new PrisRequest(url);			
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append("/source/searchhint2.atom");
					// The keyword is trimmed, then encoded; for example " a b " becomes a+b.
					sb.append("?search=").append(URLEncoder.encode(keyword.trim()));
					if (category != null) {
						sb.append("&category=").append(category.getRange());
					}
					hr = new PrisRequest(sb.toString());
				}
				// Fills words before the request is sent; later loadAssociate calls do nothing
				// because firstLoad is already cleared.
				loadAssociate();
			}
			break;
		case 1113: 
			{
				hr = new PrisRequest("/source/defaultsearchhint.atom");
			}
			break;
		}
		if(hr != null) {
			sendRequest(hr);
		} else {
			notifyFailure(0, null);
			finish();
		}
	}

	@Override
	protected void onBackgroundMessage(int code, Object data) {
		switch (getTaskId()) {
		case 1113: 
			notifySuccess(0, (SearchWord)data);
			break;
		case 1112:
			LinkedList<SearchWord> list = (LinkedList<SearchWord>)data;
			loadAssociate();

			// Network words already present are skipped through a HashSet, which relies on
			// SearchWord equality: associate [a, b] plus network [b, c] gives [a, b, c], and then
			// [keyword, a, b, c].
			if(words.size() > 0) {
				HashSet<SearchWord> set = new HashSet<SearchWord>();
				set.addAll(words);
				for(SearchWord word : list) {
					if(!set.contains(word)) {
						words.add(word);
					}
				}
			} else {
				words.addAll(list);
			}
			words.addFirst(new SearchWord(keyword));
			notifySuccess(0, words);
			break;
		}
	}
	
	@Override
	protected void onMessage(int code, Object data) {
		switch (getTaskId()) {
		case 1112:
			loadAssociate();

			// Delivers only when at least one associate word exists, with the keyword put at the
			// front.
			if(words.size() > 0) {
				words.addFirst(new SearchWord(keyword));
				notifySuccess(0, words);
			}
			break;
		}
	}
	
	private void loadAssociate() {
		// Locking on words lets only one caller see firstLoad as true.
		synchronized (words) {
			if(firstLoad) {
				firstLoad = false;
				if (includeAssociate) {
					words.addAll(DataCenter.getSearchAssociate(keyword, null));
				}
			}
		}
	}

	/**
	 * Picks the delivery whose toText parses the response for this task id;
	 * AssociateSearchHintRequest gets this task both as owner and as callback.
	 */
	@Override
	public DeliveryTask createDelivery(Object data, int type, int serial) {
		DeliveryTask task = null;
		switch (getTaskId()) {
		case 1112:
			task = new AssociateSearchHintRequest(this, this, data, type, serial);
			break;
		case 1113:
			task = new DefaultSearchHintRequest(this, data, type, serial);
			break;
		default:
			task = super.createDelivery(data, type, serial);
			break;
		}
		return task;
	}
}
