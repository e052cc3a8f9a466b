/*
 * Loads articles for one source in two modes chosen by task id, through the factory methods, since
 * the constructor is protected. Id 2331 is a refresh: it posts the source uuids and gets back the
 * full uuid list plus the first page of articles. Id 2332 is a page: it posts up to 20 uuids taken
 * from the cached list, starting at offset. execute either answers from cache, fails at once, or
 * sends the request. onBackgroundMessage then parses the JSON reply and rewrites TmpArticleStore
 * under sourceId. It reports an InformationFlowResult with state 0, while a cache answer uses -1.
 */
package com.netease.service.request;

import android.database.Cursor;

import com.netease.ad.document.AdItem;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.a.AdProvider;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.InformationFlowResult;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.ArticleReadStore;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.cache.TmpArticleStore;
import com.netease.pris.social.request.SocialRequest;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SyndicationTask extends SocialRequest{
    
    /**
     * Key for every TmpArticleStore read and write of this task.
     */
    String sourceId;
    /**
     * Sent on refresh, and used to pick ads and to reset unread counts; null for tasks made by
     * createOffsetPage.
     */
    List<String> sourceUuids;
    /**
     * Only the value "init_refresh" changes behaviour, by allowing the cache short-circuit.
     */
    String refreshType;
    /**
     * Start index into the cached uuid list for page requests.
     */
    int offset;

    public static SyndicationTask createRefresh(String sourceId, List<String> sourceUuids, String refreshType){
        SyndicationTask task = new SyndicationTask(2331);
        task.sourceId = sourceId;
        task.sourceUuids = sourceUuids;
        task.refreshType = refreshType;
        
        return task;
    }
    
    /**
     * Same page mode as createOffsetPage, but keeps sourceUuids for the ad lookup after the reply.
     */
    public static SyndicationTask createPage(String sourceId, List<String> sourceUuids, int offset){
        SyndicationTask task = new SyndicationTask(2332);
        task.sourceId = sourceId;
        task.sourceUuids = sourceUuids;
        task.offset = offset;
        
        return task;
    }
    
    public static SyndicationTask createOffsetPage(String sourceId, int offset){
        SyndicationTask task = new SyndicationTask(2332);
        task.sourceId = sourceId;
        task.offset = offset;
        
        return task;
    }

    protected SyndicationTask(int type) {
        super(type);
    }
    
    /**
     * When the cache is not used, a null request means building failed or there was nothing to
     * page, and that is reported as a failure.
     */
    @Override
    public void execute() {
        
        // On the initial refresh, answer from the local cache when it already holds articles.
        if (getTaskId() == 2331 && refreshType != null 
                && refreshType.equals("init_refresh")) {
            Cursor cursor = TmpArticleStore.queryArticlesBySubIdHash(ShareTextHelper.getContext(), sourceId);
            int uuidCount = TmpArticleStore.countUuidsByGid(sourceId);
            if (cursor != null) {
                int artCount = cursor.getCount();
                // The cache answers only when both cached articles and cached uuids exist; for
                // example, 15 articles and 120 uuids report total 120 and back 15.
                if (artCount > 0 && uuidCount > 0) {
                    cursor.close();
                    InformationFlowResult result = new InformationFlowResult();
                    result.setTotalCount(uuidCount);
                    result.setBackCount(artCount);
                    notifySuccess(-1, result);
                    finish();
                    return;
                } else {
                    cursor.close();
                }
            }            
        }
        
        PrisRequest request = null;
        switch (getTaskId()) {
        case 2331:
            request = new PrisRequest("/getSyndicationBySourceuuid.atom?firstPage=1", HttpMethod.POST);
            // With null sourceUuids the refresh is posted with no body at all.
            if (sourceUuids != null) {
                try {
                    JSONObject jsonObj = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    int size = sourceUuids.size();
                    for (int i = 0; i < size; i++) {
                        jsonArray.put(i, sourceUuids.get(i));
                    }
                    jsonObj.put("sourceuuid", jsonArray);
                    // getBytes uses the platform default charset for the JSON text.
                    request.setEntity(new ByteArrayEntity(jsonObj.toString().getBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body that cannot be built leaves request null, which becomes a failure
                    // below.
                    request = null;
                }
            }
            break;
        case 2332:
            List<String> uuidList = TmpArticleStore.queryUuidsByGid(sourceId);
            List<String> sublist = new ArrayList<String>();
            int totalCount = uuidList.size();
            // The window is [offset, offset+20) clipped to the list: offset 40 with 50 uuids takes
            // indices 40 to 49. An offset at or past the end gives an empty window, so no request
            // is sent and the task fails.
            for (int i = offset; i < totalCount && i < offset + 20; i++) {
                sublist.add(uuidList.get(i));
            }
            if (sublist.size() > 0) {
                request = new PrisRequest("/getSyndicationByuuid.atom", HttpMethod.POST);
                try {
                    JSONObject jsonObj = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    int size = sublist.size();
                    for (int i = 0; i < size; i++) {
                        jsonArray.put(i, sublist.get(i));
                    }
                    jsonObj.put("uuid", jsonArray);
                    request.setEntity(new ByteArrayEntity(jsonObj.toString().getBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                    request = null;
                }
            } 
            break;
        default:
            break;
        }

        if (request == null) {
            notifyFailure(0, null);
            finish();
        } else {
            sendRequest(request);
        }
    }

    @Override
    protected void onBackgroundMessage(int state, Object result) {
        // A null or non-JSON reply goes to onMessage with null instead of being parsed.
        if (result == null || !(result instanceof JSONObject)) {
            onMessage(0, null);
            return;
        }
        JSONObject response = (JSONObject) result;

        InformationFlowResult processResult;
        List<Article> articleList;
        switch (getTaskId()) {
        case 2331: 
            processResult = new InformationFlowResult();
            List<String> uuidList = new ArrayList<String>();
            JSONArray jsonarry = response.optJSONArray("uuid");
            // Both the uuid and list arrays must be present, or nothing in the cache is touched.
            if (jsonarry == null || response.optJSONArray("list") == null) {
                onMessage(0, null);
                return;
            }
            int lengthOfArry = jsonarry.length();
            for (int i = 0; i < lengthOfArry; ++i) {
                uuidList.add(jsonarry.optString(i));
            }
            
            // now first need to compare to see what is the latest, in order to give out count of new articles.
            String firstUuid = TmpArticleStore.queryFirstUuidByGid(sourceId);
            // newCount is the index of the previously first cached uuid in the new list. For
            // example, if it sits at index 3, there are 3 new articles. If it is absent, newCount
            // is not set.
            if (firstUuid != null) {
                for (int i = 0; i < lengthOfArry; ++i) {
                    String uuIdStr = uuidList.get(i);
                    if (firstUuid.equals(uuIdStr)) {
                        processResult.setNewCount(i);
                    }
                }
            }
            
            // update uuids
            long now = System.currentTimeMillis();
            // The old uuid list is deleted before the insert, so the list is replaced, not
            // extended.
            TmpArticleStore.deleteUuidsByGid(sourceId);
            TmpArticleStore.insertUuids(sourceId, uuidList, now);
            
            articleList = new ArrayList<Article>();
            JSONArray articleArray = response.optJSONArray("list");
            int articleCount = articleArray.length();
            for (int i = 0; i < articleCount; ++i) {
                JSONObject itemObj = articleArray.optJSONObject(i);
                if (itemObj != null) {
                    Article item = new Article(itemObj);
                    articleList.add(item);
                }
            }
            
            // mark the unread as 0.
            if (sourceUuids != null && sourceUuids.size() > 0) {
                String userName = ServiceFacade.getInstance()
                        .getUserName();
                for (String sourceuuid : sourceUuids) {
                    Subscribe tempSubscribe = new Subscribe(sourceuuid);
                    SubscribeDbManager.updateNewArticleCountForAccount(userName, tempSubscribe, 0);
                }
            }
            
            // Every article in the first page is marked read for the current user.
            ArticleReadStore.markArticlesRead(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), articleList);
            
            // A refresh clears the source's stored articles before inserting the first page; the
            // page branch below never deletes and only appends.
            TmpArticleStore.deleteArticlesBySubIdIfNotEmpty(ShareTextHelper.getContext(), sourceId);
            List<AdItem> ads = AdProvider.getSortedAds(sourceUuids, 46);
            TmpArticleStore.insertArticlesWithAdsForSubId(ShareTextHelper.getContext(), sourceId, articleList, ads, now);
            
            TmpArticleStore.insertRefreshTime(sourceId, System.currentTimeMillis(), now);
            
            // totalCount is the size of the whole uuid list, and backCount the number of list
            // entries received.
            processResult.setTotalCount(lengthOfArry);
            processResult.setBackCount(articleCount);
            notifySuccess(0, processResult);
 
            break;
        case 2332:
            articleList = new ArrayList<Article>();
            jsonarry = response.optJSONArray("list");
            if (jsonarry == null) {
                onMessage(0, null);
                return;
            }
            lengthOfArry = jsonarry.length();
            for (int i = 0; i < lengthOfArry; ++i) {
                JSONObject itemObj = jsonarry.optJSONObject(i);
                if (itemObj != null) {
                    Article item = new Article(itemObj);
                    articleList.add(item);
                }
            }

            // sourceUuids may be null here when the task came from createOffsetPage.
            ads = AdProvider.getSortedAds(sourceUuids, 46);
            TmpArticleStore.insertArticlesWithAdsForSubId(ShareTextHelper.getContext(), sourceId, articleList, ads, System.currentTimeMillis());
            
            processResult = new InformationFlowResult();
            // Pages report only backCount; totalCount is left unset.
            processResult.setBackCount(lengthOfArry);

            notifySuccess(0, processResult);
            break;
        } 
    }
    
}
