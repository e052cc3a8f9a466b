/*
 * Sends one request under task id 69 to the PK praise resource, with the PK id and article id as
 * query parameters. Replies go to the callbacks inherited from SocialRequest.
 */
package com.netease.service.request;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.social.request.SocialRequest;

public class PraisePkTask extends SocialRequest {
    
    private String pkId;

    private String articleId;
    
    public PraisePkTask(String articleId,String pkId) {
        super(69);
        this.pkId = pkId;
        this.articleId = articleId;
    }

    @Override
    public void execute() {
        BaseRequest request = new PrisRequest("/sns/info/praiseOnPK.atom");
        request.addQueryParam("pkId", pkId);
        request.addQueryParam("articleId", articleId);
        sendRequest(request);
    }

}
