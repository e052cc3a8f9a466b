/*
 * Loads headline articles and stores them locally. Id 108 loads the newest page, and id 109 loads
 * a page older than a given article. On the first refresh, execute skips the network when the
 * local store already holds headlines. A reply is parsed into articles, which are passed to the
 * read-state store and written to the headline store. A count is reported in a SocialPayload
 * carrying the caller's key, and the templates of ordinary articles are then queued for loading.
 * fromLocal, set from the isVip argument, picks the special headline query when reading and is
 * passed to the store when writing.
 */
package com.netease.service.request;

import android.database.Cursor;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.TaskManager;
import com.netease.pris.atom.data.Article;
import com.netease.pris.cache.ArticleReadStore;
import com.netease.pris.cache.HeadlineStore;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.request.SocialRequest;
import com.netease.service.task.ImageLoadTask;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;
import com.netease.util.UrlEncoder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeadlineArticlesTask extends SocialRequest{
    /**
     * Token echoed back in every payload. The string init_refresh also enables the local-store
     * shortcut in execute.
     */
    private Object key;
    private boolean refresh;
    private Article article;
    /**
     * Article to locate in the new list. When it is set and the store returns a negative result,
     * its index becomes the count.
     */
    private String articleId;
    private boolean fromLocal = false;

    protected HeadlineArticlesTask(int id, Article article) {
        super(id);
        this.article = article;
    }

    protected HeadlineArticlesTask(int id, boolean refresh, String articleId, Object key) {
        super(id);
        this.refresh = refresh;
        this.key = key;
        this.articleId = articleId;
    }

    public static HeadlineArticlesTask createList(boolean refresh, String articleId, boolean isVip, Object key) {
        HeadlineArticlesTask task = new HeadlineArticlesTask(108, refresh, articleId, key);
        task.fromLocal = isVip;
        return task;
    }

    public static HeadlineArticlesTask createForArticle(Article article, boolean isVip) {
        HeadlineArticlesTask task = new HeadlineArticlesTask(109, article);
        task.fromLocal = isVip;
        return task;
    }

    @Override
    public void execute() {
        Cursor cursor = null;

        // on the first refresh, answer from the local store when it already has headlines
        if("init_refresh".equals(key)){
            try {
                if(fromLocal){
                    cursor = HeadlineStore.querySpecialHeadlines(ShareTextHelper.getContext());
                }
                else {
                    cursor = HeadlineStore.queryHeadlines(ShareTextHelper.getContext());
                }
                if (cursor != null && cursor.getCount() > 0) {
                    // Event -1 with the next marker reports that headlines are already available
                    // locally.
                    notifySuccess(-1, new SocialPayload(key, "next"));
                    finish();
                    return;
                }
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
        PrisRequest request = null;
        switch(getTaskId()) {
        case 108:
            request = new PrisRequest("/getHeadline.atom?s=1");
            break;
        case 109:
            // With no article, request stays null, and the task fails at once without a network
            // call.
            if (article != null) {
                request = new PrisRequest("/getHeadline.atom?s=1&beforeTime=" + article.getUpdateTime() + "&id=" + UrlEncoder.encode(article.getId()));
            }
            break;
        }
        if (request != null) {
            sendRequest(request);
        } else {
            notifyFailure(0, null);
            finish();
        }
    }

    @Override
    protected void onBackgroundMessage(int event, Object data) {
        if (data != null && (data instanceof JSONObject)) {
            List<Article> articles = new LinkedList<Article>();
            JSONObject json = (JSONObject)data;
            int reachEnd = json.optInt("reachEnd");
            // When reachEnd is 1 the next marker is dropped, which signals there are no more
            // pages.
            SocialPayload payload = new SocialPayload(key, (reachEnd == 1 ? null : "next"));
            JSONArray list = json.optJSONArray("list");
            if (list != null && list.length() > 0) {
                int length = list.length();
                // One flag from the reply is applied to every article on this page.
                int flag = json.optInt("flag");
                for (int i = 0; i < length; i++) {
                    JSONObject obj = list.optJSONObject(i);
                    JSONObject articleInfo = obj.optJSONObject("articleInfo");
                    if (articleInfo != null) {
                        Article article = new Article(articleInfo);
                        article.setArticleFlag(flag);
                        articles.add(article);
                    }
                }
                ArticleReadStore
                .markArticlesRead(ShareTextHelper.getContext(),
                        ServiceFacade.getInstance().getUserName(),
                        articles);
                // The third argument tells the store whether this is the newest page (id 108). Its
                // return value feeds the count below.
                int insertResult = HeadlineStore.replaceHeadlines(ShareTextHelper.getContext(),
                        articles,
                        getTaskId() == 108,
                        fromLocal);

                // For example, a target at index 3 gives a count of 3, and a target not in the
                // list gives the list size.
                if (articleId != null && insertResult < 0) {
                    int index = 0;
                    int size = articles.size();
                    for (; index < size; index++) {
                        if (articleId.equals(articles.get(index).getId())) {
                            payload.setCount(index);
                            break;
                        }
                    }
                    if (index == size) {
                        payload.setCount(size);
                    }
                }
                // An older page that stored nothing drops the next marker.
                if (insertResult == 0 && getTaskId() == 109) {
                    payload.setExtra1(null);
                }

                // Otherwise the store's own result becomes the count, overriding any position set
                // above.
                if (articleId == null || insertResult >= 0) {
                    payload.setCount(insertResult);
                }
            }

            if (getTaskId() == 108) {
                AppPrefs.setHeadlineRefreshTime(System.currentTimeMillis());
            }

            notifySuccess(event, payload);

            // The set queues each template address once. Special topics and ads are left out.
            HashSet<String> urlSet = new HashSet<String>();
            for (Article article : articles) {
                if(!article.isSpecialTopic() && !article.isAD()){
                    urlSet.add(article.getTemplate());
                }
            }


            TaskManager manager = getManager();
            if (manager != null) {
                Iterator<String> it = urlSet.iterator();
                while (it.hasNext()) {
                    String url = it.next();
                    ImageLoadTask task = ImageLoadTask.createRefresh(url, false, false);
                    task.setPriority(0);
                    manager.submit(task);
                }
            }
        } else {
            onMessage(event, null);
        }
    }

    /**
     * Failures also carry the key and a next marker. A String message becomes the title.
     */
    @Override
    protected void onMessage(int event, Object data) {
        SocialPayload payload = new SocialPayload(key, "next");
        if(data != null && (data instanceof String)){
            payload.setTitle((String)data);
        }
        notifyFailure(event, payload);
    }
}
