/*
 * Builds and sends either a feedback request for a list of atom entries or a submit request for
 * one article, depending on which of the two fields is set. If the configuration is not loaded
 * yet, execute registers the task as an observer of the service facade and returns without sending
 * anything.
 */
package com.netease.service.task;

import com.netease.framework.http.BaseRequest;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Article;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.protocol.ProtocolRequestFactory;

import java.util.LinkedList;

public class ArticleListTask extends ProtocolRequest {

    /**
     * Passes null items so that buildRequest takes the article branch. The article is set after
     * construction because the constructor has no article parameter, and the task id is 1300.
     */
    public static ArticleListTask createForArticle(String token, String httpSession, Article article, String type,
            String recomds) {
        ArticleListTask task = new ArticleListTask(token, httpSession, null, type, recomds, 1300);
        task.article = article;
        return task;
    }

    LinkedList<AtomEntry> items;
    BaseRequest request;
    String type;
    String extra;
    String token;
    String httpSession;
    Article article;

    protected ArticleListTask(String token, String httpSession, LinkedList<AtomEntry> items, String type, String extra,
            int taskId) {
        super(taskId);
        this.token = token;
        this.httpSession = httpSession;
        this.items = items;
        this.extra = extra;
        this.type = type;
    }

    /**
     * Items take precedence over the article. When neither is set the result is null, and execute
     * then calls finish() instead of sending.
     */
    BaseRequest buildRequest() {
        BaseRequest request = null;
        if (items != null) {
            request = ProtocolRequestFactory.createFeedbackRequest(items, type, extra, token, httpSession);
        } else if (article != null) {
            request = ProtocolRequestFactory.createSubmitRequest(article.getId(), type, extra, token, httpSession);
        }
        return request;
    }

    @Override
    public void execute() {
        // Returns after registering as an observer, without calling finish(), so the task stays
        // open.
        if (!PrisConfig.ensureLoaded()) {
            ServiceFacade.getInstance().addObserver(this);
            return;
        }
        BaseRequest request = null;
        // Only id 1300 builds a request; any other id leaves request null and the task just
        // finishes.
        switch (getTaskId()) {
        case 1300:
            request = buildRequest();
            break;
        }
        if (request == null) {
            finish();
        } else {
            this.request = request;
            sendRequest(this.request);
        }
    }

}
