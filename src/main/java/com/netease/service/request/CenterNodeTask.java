/*
 * Sends store-page requests and converts the JSON replies into SocialPayload results. The task id,
 * chosen by each factory, decides both the request path and how the reply is parsed. execute sends
 * the request salted with the app version, and runs it silently in the background for the node
 * tree and for uncached module loads. onBackgroundMessage then builds one of several results: node
 * lists, raw module lists with a book count and a "more" descriptor, paged book or subscribe lists
 * carrying the next location, or the shared-book list. For module loads with caching on, fresh
 * modules are merged with those saved in a cache file on the previous run, and the merged list is
 * written back.
 */
package com.netease.service.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.CenterMore;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.request.SocialRequest;
import com.netease.social.utils.SocialUtils;
import com.tencent.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterNodeTask extends SocialRequest {

    /**
     * Both nodes are set only by the module factories and are used only when module JSON is handed
     * to CenterModule.
     */
    private CenterNode startNode = null;
    private CenterNode endNode = null;
    /**
     * Set only by forPage and echoed back unchanged as the payload count for id 3003. The module
     * cases use a local variable of the same name instead.
     */
    private int pageCount = 0;
    /**
     * True only when forModuleCache is called with cache set. It turns on both book counting and
     * the cache-file merge for module replies.
     */
    private boolean cacheEnabled = false;
    
    /**
     * The request location: a fixed resource for the node tree and for shared books, otherwise the
     * location given to the factory.
     */
    private final String path;
    
    private CenterNodeTask(int taskId,String path) {
        super(taskId);
        this.path = path;
    }
    
    public static CenterNodeTask forNodeTree(){
        return new CenterNodeTask(3000,"/store/node.json");
    }
    
    public static CenterNodeTask forModuleCache(CenterNode startNode,CenterNode endNode,String location,boolean cache){
        CenterNodeTask task = new CenterNodeTask(3001,location);
        task.startNode = startNode;
        task.endNode = endNode;
        task.cacheEnabled = cache;
        return task;
    }
    
    public static CenterNodeTask forModuleList(CenterNode startNode,CenterNode endNode,String location){
        CenterNodeTask task = new CenterNodeTask(3002,location);
        task.startNode = startNode;
        task.endNode = endNode;
        return task;
    }
    
    public static CenterNodeTask forPage(String location,int pageIndex){
        CenterNodeTask task = new CenterNodeTask(3003,location);
        task.pageCount = pageIndex;
        return task;
    }
    
    public static CenterNodeTask forBooks(String location){
        return new CenterNodeTask(3004,location);
    }
    
    public static CenterNodeTask forBookPage(String location){
        return new CenterNodeTask(3005,location);
    }
    
    public static CenterNodeTask forSubscribes(String location){
        return new CenterNodeTask(3006,location);
    }
    
    public static CenterNodeTask forSubscribePage(String location){
        return new CenterNodeTask(3007,location);
    }
    
    public static CenterNodeTask forShareBooks(){
        return new CenterNodeTask(1651,"/content/share_book_list.atom");
    }

    @Override
    public void execute() {
        // The salt is the app version read from the shared context.
        BaseRequest request = new PrisRequest(path);
        request.setSalt(Util.getAppVersion(ShareTextHelper.getContext()));
        // The request runs in the background and silently for the node tree, and for module
        // caching only when cache is off. Every other id keeps the request defaults.
        if(getTaskId() == 3000 || (getTaskId() == 3001 && (!cacheEnabled))){
            request.setBackground(true);
            request.setSilent(true);
        }
        sendRequest(request);
    }
    
    @Override
    protected void onBackgroundMessage(int httpStatus, Object result) {
        if(result!=null && result instanceof JSONObject){
            JSONObject root = (JSONObject)result;
            switch(getTaskId()){
            // Id 120 wraps each element of list as raw JSON, including null slots.
            case 120:
                JSONArray items = root.optJSONArray("list");
                List<JSONObject> entries = new ArrayList<JSONObject>();
                if (items != null) {
                    int count = items.length();
                    for (int i = 0; i < count; i++) {
                        entries.add(items.optJSONObject(i));
                    }
                }
                SocialPayload payload0 = new SocialPayload(entries, null);
                payload0.setTitle(null);
                notifySuccess(httpStatus, payload0);
                break;
            // The page reply is passed through whole, and pageCount here is the page index from
            // forPage.
            case 3003:
                SocialPayload payload1 = new SocialPayload(root, null);
                payload1.setCount(pageCount);
                notifySuccess(httpStatus, payload1);
                break;
            case 3000:
                JSONArray nodes = root.optJSONArray("books");
                List<CenterNode> nodeList = new ArrayList<CenterNode>();
                if (nodes != null) {
                    int count = nodes.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject node = nodes.optJSONObject(i);
                        // Each node records its index, so the first element of books gets 0.
                        CenterNode item = new CenterNode(node, i);
                        nodeList.add(item);
                    }
                }
                SocialPayload payload2 = new SocialPayload(nodeList, null);
                payload2.setTitle(null);
                notifySuccess(httpStatus, payload2);
                break;
            case 3001:
            case 3002:
                JSONArray news = root.optJSONArray("list");
                List<JSONObject> moduleList = new ArrayList<JSONObject>();
                // Shadows the field and counts books in fresh modules of type 40. It stays 0
                // unless cacheEnabled, so forModuleList always reports 0. Cached modules merged
                // below are not counted.
                int pageCount = 0;
                if (news != null) {
                    int count = news.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject node = news.optJSONObject(i);
                        moduleList.add(node);
                        if(cacheEnabled){
                            CenterModule module = new CenterModule(startNode,endNode,node,0);
                            int moduleType = module.getModule();
                            // Example: two type-40 modules with 4 and 6 books give a count of 10,
                            // and other types add nothing.
                            if(moduleType == 40 && module.getBooks() != null){
                                pageCount += module.getBooks().size();
                            }
                        }
                    }
                }
                
                if(cacheEnabled &&getTaskId() == 3001){
                    // append cached modules after the fresh ones, at most 13 in total, then cache the result
                    String location = CacheManager.getCurrentCache().getDir()+AuthEncoder.encode(path);
                    File file = new File(location);
                    if(file.exists()){
                        Object object = SocialUtils.loadObjectFromFile(location);
                        // The file is expected to hold an ArrayList of JSON strings, the format
                        // written below. Anything else skips the merge and is overwritten below.
                        if(object!=null && object instanceof ArrayList){
                            ArrayList<String> cachedList = (ArrayList<String>) object;
                            List<JSONObject> temp = new ArrayList<JSONObject>();
                            try {
                            // With 5 fresh modules and 20 cached, count is min(8, 20) = 8. With 15
                            // fresh modules, count is -2 and no cached module is appended.
                            int count = Math.min(13-moduleList.size(), cachedList.size());
                            for(int i=0;i<count;i++){
                                JSONObject node = new JSONObject(cachedList.get(i));
                                // Only the first cached module is checked, and it is dropped when
                                // its type is 43, so the merged list can end up one short of 13.
                                if(i==0){
                                    CenterModule module = new CenterModule(startNode,endNode,node,0);
                                    int moduleType = module.getModule();
                                    if(moduleType != 43){
                                        temp.add(node);
                                    }
                                }else{
                                    temp.add(node);
                                }
                            }
                            // Fresh modules come first. On a JSONException moduleList keeps only
                            // the fresh ones, and that is what gets saved.
                            temp.addAll(0, moduleList);
                            moduleList = temp;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The list is written even when no cache file existed, so the first run stores
                    // only the fresh modules and the next run reads them back as the cached part.
                    ArrayList<String> list = new ArrayList<String>();
                    for(JSONObject node:moduleList){
                        list.add(node.toString());
                    }
                    SocialUtils.saveObjectToFile(list, location);
                }
                
                JSONObject more = root.optJSONObject("more");
                // Stays null when the reply has no more object, and travels as extra1 alongside
                // the module count.
                CenterMore centerMore = null;
                if(more != null){
                    centerMore = new CenterMore(more);
                }
                SocialPayload payload3 = new SocialPayload(moduleList, null);
                payload3.setTitle(null);
                payload3.setCount(pageCount);
                payload3.setExtra1(centerMore);
                notifySuccess(httpStatus,payload3);
                break;
            case 3004:
            case 3005:
                JSONArray books = root.optJSONArray("list");
                List<JSONObject> books2  = new ArrayList<JSONObject>();
                // A missing or empty list reports success with an empty list and no next location.
                if(books != null && books.length()>0){
                    int count = books.length();
                    for (int i = 0; i < count; i++) {
                        books2.add(books.optJSONObject(i));
                    }
                    
                    JSONObject more2 = root.optJSONObject("more");
                    String loc = null;
                    if(more2 != null){
                        // optString returns an empty string, not null, when more exists but has no
                        // url.
                        loc = more2.optString("url");
                    }
                    SocialPayload payload4 = new SocialPayload(books2, loc);
                    payload4.setTitle(null);
                    notifySuccess(httpStatus,payload4);
                }else{
                    SocialPayload payload4 = new SocialPayload(books2, null);
                    payload4.setTitle(null);
                    notifySuccess(httpStatus,payload4);
                }
                break;
            case 3006:
            case 3007:
                JSONArray subscribes = root.optJSONArray("list");
                List<Subscribe> subscribes2  = new ArrayList<Subscribe>();
                // A missing list yields an empty result, but the next location is still read from
                // more.
                if(subscribes != null){
                    int count = subscribes.length();
                    for (int i = 0; i < count; i++) {
                        Subscribe subscribe = new Subscribe(subscribes.optJSONObject(i),2);
                        subscribes2.add(subscribe);
                    }
                }
                JSONObject more3 = root.optJSONObject("more");
                String loc = null;
                if(more3 != null){
                    loc = more3.optString("url");
                }
                SocialPayload payload5 = new SocialPayload(subscribes2, loc);
                payload5.setTitle(null);
                notifySuccess(httpStatus, payload5);
                break;

            case 1651:
                // header may be null and is passed through unchanged as extra1.
                JSONObject header = root.optJSONObject("header");
                JSONArray list = root.optJSONArray("list");
                List<Subscribe> shareSubscribes  = new ArrayList<Subscribe>();
                if(list != null){
                    int count = list.length();
                    for (int i = 0; i < count; i++) {
                        Subscribe subscribe = new Subscribe(list.optJSONObject(i),2);
                        shareSubscribes.add(subscribe);
                    }
                }
                // The database refresh runs before the result is announced, and is skipped for an
                // empty list.
                if(shareSubscribes.size()>0){
                    SubscribeDbManager.refreshSubscribedStateList(ShareTextHelper.getContext(), null, shareSubscribes);
                }
                SocialPayload payload6 = new SocialPayload(shareSubscribes, null);
                payload6.setExtra1(header);
                payload6.setTitle(null);
                notifySuccess(httpStatus, payload6);
                break;
            }
        }else{
            // Null or non-JSON replies go to onMessage(0, null) whatever the task id.
            onMessage(0, null);
        }
    }
}
