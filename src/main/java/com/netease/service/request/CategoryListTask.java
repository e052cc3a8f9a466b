/*
 * Fetches a category document from the location held in category and turns it into a
 * SocialPayload, parsed according to the task id. Id 259 reads a grouped filter list and returns
 * it in memory. Ids 260 to 262 parse content items, write them to the cursor cache and return only
 * the server's next-page location. The factories fix the id and the fields, and execute always
 * requests category, so subCategory is used only as a cache key.
 */
package com.netease.service.request;

import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.CategoryFilter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.request.SocialRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListTask extends SocialRequest {

    private String category;
    private String subCategory;
    /**
     * Defaults to true, so only forCategoryRefresh can skip clearing the category cache.
     */
    private boolean clearCache = true;

    private CategoryListTask(int taskId) {
        super(taskId);
    }
    
    public static CategoryListTask forCategory(String category){
        CategoryListTask task = new CategoryListTask(259);
        task.category = category;
        return task;
    }
    
    public static CategoryListTask forCategoryRefresh(String category,boolean clearCache){
        CategoryListTask task = new CategoryListTask(260);
        task.category = category;
        task.clearCache = clearCache;
        return task;
    }

    public static CategoryListTask forSubCategory(String category,
            String subCategory) {
        CategoryListTask task = new CategoryListTask(261);
        task.category = category;
        task.subCategory = subCategory;
        return task;
    }

    public static CategoryListTask forSubCategoryPage(String category,
            String subCategory) {
        CategoryListTask task = new CategoryListTask(262);
        task.category = category;
        task.subCategory = subCategory;
        return task;
    }


    @Override
    public void execute() {
        PrisRequest request = new PrisRequest(category);
        sendRequest(request);
    }


    @Override
    protected void onBackgroundMessage(int httpStatus, Object result) {
        // A null or non-JSON result goes to onMessage(0, null) without touching the cache.
        if(result!=null&&result instanceof JSONObject){
            
            String url = null;
            JSONObject root = (JSONObject)result;
            int taskId = getTaskId();
            switch(taskId){
            case 259:
                // The LinkedHashMap keeps types in server order. A type with a missing or empty
                // catArray is left out, and a repeated type replaces the earlier list.
                JSONArray array = root.optJSONArray("categories");
                if(array != null && array.length()>0){
                    HashMap<String,List<CategoryFilter>> categories = new LinkedHashMap<String,List<CategoryFilter>>();
                    for(int i=0;i<array.length();i++){
                        JSONObject item = array.optJSONObject(i);
                        String key = item.optString("type");
                        JSONArray subarray = item.optJSONArray("catArray");
                        if(subarray != null && subarray.length()>0){
                            List<CategoryFilter> list = new ArrayList<CategoryFilter>();
                            for(int j=0;j<subarray.length();j++){
                                JSONObject node = subarray.optJSONObject(j);
                                // Null array slots are skipped, so a group of three where one slot
                                // is not an object yields two filters.
                                if(node != null){
                                    CategoryFilter filter = new CategoryFilter(node);
                                    list.add(filter);
                                }
                            }
                            categories.put(key, list);
                        }
                    }
                    SocialPayload payload = new SocialPayload(categories, null);
                    payload.setTitle(null);
                    notifySuccess(httpStatus, payload);
                }else{
                    onMessage(0, null);
                }
                break;
            case 260:
            case 261:
            case 262:
                // category items are cached under the category, sub-category items under the sub-category
                String cacheKey = category;
                // Id 260 clears the category cache when clearCache is set, 261 adds to the
                // sub-category cache without clearing it, and 262 clears the sub-category cache
                // before saving.
                if(taskId == 260){
                    if(clearCache)
                        CursorUtils.clearCache(category);
                }else{
                    cacheKey = subCategory;
                    if(taskId == 262){
                        CursorUtils.clearCache(subCategory);
                    }
                }
                JSONArray items = root.optJSONArray("list");
                // An empty list still clears the cache as above but saves nothing.
                if(items != null && items.length()>0){
                    List<Subscribe> contents = new ArrayList<Subscribe>();
                    for(int i=0;i<items.length();i++){
                        JSONObject item = items.optJSONObject(i);
                        Subscribe subscribe = new Subscribe(item, 2);
                        contents.add(subscribe);
                    }
                    CursorUtils.saveCategoryItems(cacheKey, contents);
                }
                // optString returns an empty string, not null, when the reply has no next field,
                // and callers receive that value as the payload location.
                url = root.optString("next");
                SocialPayload payload = new SocialPayload(null, url);
                payload.setTitle(null);
                notifySuccess(httpStatus,payload);
                break;
            }
        }else{
            onMessage(0, null);
        }
            
    }

}
