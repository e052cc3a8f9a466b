/*
 * Reads or saves the user's reading-taste categories. Two factories choose the task id and path,
 * and both execute and onBackgroundMessage switch on that id. Id 3010 fetches the category tree
 * and flattens it into one list in which each parent node is followed by its children. Id 3011
 * posts the chosen categories, rebuilding groups from that same parent-then-children order. Either
 * request adds "reset=true" when reset is set.
 */
package com.netease.service.request;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.request.SocialRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadTasteTransaction extends SocialRequest {
	
	private ReadTasteTransaction(int id, String path){
		super(id);
		this.path = path;
	}
	
	/**
	 * Builds the fetch task, id 3010, as a request on the fetch path.
	 */
	public static ReadTasteTransaction getReadTaste(boolean reset){
		ReadTasteTransaction tasteTask = new ReadTasteTransaction(3010, "/store/getUserReadTaste.json");
		tasteTask.reset = reset;
		return tasteTask;
	}
	
	/**
	 * Builds the save task, id 3011. The list is expected in the flat order that the fetch
	 * produces, with parents followed by their children.
	 */
	public static ReadTasteTransaction setReadTaste(boolean reset, List<CenterNode> tasteCategories){
		ReadTasteTransaction tasteTask = new ReadTasteTransaction(3011, "/store/setUserReadTaste.json");
		tasteTask.reset = reset;
		tasteTask.categories = tasteCategories;
		return tasteTask;
	}
	
	/**
	 * The path is fixed by the factory that built the task; reset defaults to false.
	 */
	private final String path;
	private boolean reset = false;
	private List<CenterNode> categories;
	
	@Override
	public void execute() {
		BaseRequest request = null;
		switch (getTaskId()) {
		case 3010:{
			request = new PrisRequest(path);
			if(reset){
				request.addQueryParam("reset", "true");
			}
		}break;
		case 3011:{
			request = new PrisRequest(path, HttpMethod.POST);
			if(reset){
				request.addQueryParam("reset", "true");
			}
			// With a null or empty list, the POST is sent with no body.
			if(categories != null && categories.size() > 0){
				try {
					JSONArray readArray = new JSONArray();
					JSONArray childArray = null;
					// a parent node opens a new group, selected child nodes are added to the last group
					for(CenterNode node : categories){
						// A parent opens a new group; later selected nodes join it. For example,
						// [P1, a selected, b, P2, c selected] gives
						// {"read":[{"id":P1,"category":[a]},{"id":P2,"category":[c]}]}. Selected
						// nodes that come before any parent are dropped, because childArray is
						// still null.
						if(node.isParent()){
							JSONObject jObj = new JSONObject();
							jObj.put("id", node.getId());
							childArray = new JSONArray();
							jObj.put("category", childArray);
							readArray.put(jObj);
							continue;
						}else if(node.isSelect() && childArray != null){
							childArray.put(node.getId());
						}else{
							continue;
						}
					}
					JSONObject jObj = new JSONObject();
					jObj.put("read", readArray);
					request.setEntity(new ByteArrayEntity(jObj.toString().getBytes()));
				} catch (JSONException e) {
					e.printStackTrace();
					// On a JSON error, failure is reported and no request is sent.
					notifyFailure(0, null);
					return;
				}
			}  
		}break;
		}
		// request stays null only when the task id is neither 3010 nor 3011.
		if(request != null){
			sendRequest(request);
		}else{
			notifyFailure(0, null);
		}
	}

	@Override
	protected void onBackgroundMessage(int msgCode, Object userMsg) {
		JSONObject body = null;
		if(userMsg != null && userMsg instanceof JSONObject){
			body = (JSONObject) userMsg;
		}else{
			onMessage(0, null);
			return;
		}
		switch (getTaskId()) {
		case 3010:{
			JSONArray categoryOutArray = body.optJSONArray("read");
			List<CenterNode> result = new ArrayList<CenterNode>();
			if (categoryOutArray != null) {
				int len = categoryOutArray.length();
				// Parse parent object
				for (int index = 0; index < len; index++) {
				    // Each parent is built with its array index. Its children are lifted out, its
				    // own node list is cleared and it is marked as a parent, so the result is one
				    // flat list.
				    CenterNode parent = new CenterNode(categoryOutArray.optJSONObject(index), index);
				    List<CenterNode> children = parent.getNode();
				    parent.setNode(null);
				    parent.setParent(true);
				    result.add(parent);
				    result.addAll(children);
				}
			}
			// An empty or missing "read" array still reports success, with an empty list.
			SocialPayload outResult = new SocialPayload(result, null);
			outResult.setTitle(null);
			notifySuccess(msgCode, outResult);
		}break;
		case 3011:{
			// The save result passes the raw JSON reply on unchanged.
			notifySuccess(msgCode, userMsg);
		}break;
		}
	}
	
	
}
