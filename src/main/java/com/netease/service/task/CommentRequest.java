/*
 * Fetches comment lists or posts a new comment, with the task id chosen by the factory method
 * deciding both the request built in execute and the type passed to NewComments when the JSON
 * reply is parsed. Ids 811, 812 and 814 issue a plain request to url; 813 posts a JSON body built
 * from page, parentId and hideName. After a successful post, a locally built floor for the new
 * comment is put ahead of the floors taken from the supplied NewComment, so the result shows it
 * without refetching.
 */
package com.netease.service.task;

import android.text.TextUtils;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.atom.data.NewComments;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentRequest extends ProtocolRequest {
    String url;
    String page;
    String parentId;
    boolean hideName;
    NewComments.NewComment newComment;

    protected CommentRequest(int taskId, String url) {
        super(taskId);
        this.url = url;
    }

    public static CommentRequest forComments(String url) {
        return new CommentRequest(811, url);
    }
    
    public static CommentRequest forHotComments(String url){
        return new CommentRequest(812, url);
    }
    /**
     * Only this factory sets page, parentId, hideName and newComment; the other three leave them
     * null or false, and their GET paths never read them.
     */
    public static CommentRequest forNewComment(String url,String page,String parentId,NewComments.NewComment newComment, boolean unRealName){
        CommentRequest req = new CommentRequest(813, url);
        req.parentId = parentId;
        req.page = page;
        req.hideName = unRealName;
        req.newComment = newComment;
        return req;
    }
    public static CommentRequest forAllComments(String url){
        return new CommentRequest(814, url);
    }

    @Override
    public void execute() {
        BaseRequest request = null;
        // An id outside the four known ones leaves request null, so the task fails and finishes
        // without delivering.
        switch (getTaskId()) {
        case 811:
        case 812:
        case 814:
            request = new PrisRequest(url);
            break;
        case 813:
            request = buildPostRequest();
            break;
        }
        if (request != null) {
            deliver(request);
        } else {
            notifyFailure(0,null);
            finish();
            return;
        }
    }

    private BaseRequest buildPostRequest(){        
        BaseRequest result = null;
        JSONObject commentJson = new JSONObject();
        try {
            // pi is included only for a non-empty parentId; p and hidename are always put.
            if(!TextUtils.isEmpty(parentId)){
                commentJson.put("pi", parentId);
            }
            commentJson.put("p", page);
            commentJson.put("hidename", hideName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = new PrisRequest(url, HttpMethod.POST);
        // getBytes encodes the body with the platform default charset.
        result.setEntity(new ByteArrayEntity(commentJson.toString().getBytes()));
        return result;
    }
    
    @Override
    public DeliveryTask createDelivery(Object data, int priority, int group) {
        return new DeliveryTask(this, data, priority, group);
    }

    @Override
    protected void onMessage(int statusCode, Object payload) {
        // The failure payload is dropped, so the inherited handling sees null and can only map the
        // status code, never an ErrorNode or ServiceRecord reason.
        super.onMessage(statusCode, null);
    }

    @Override
    protected void onBackgroundMessage(int statusCode, Object payload) {
        if (payload != null && payload instanceof String) {
            try {
                JSONObject json = new JSONObject((String) payload);
                int type = 0;
                // 811 and 812 both parse as type 1, 813 as 3 and 814 as 2.
                switch (getTaskId()) {
                case 811:
                case 812:
                    type = 1;
                    break;
                case 813:
                    type = 3;
                    break;
                case 814:
                    type = 2;
                    break;
                default:
                    notifyFailure(0, null);
                    return;
                }
                NewComments data = new NewComments(json, type);
                if (data.hasError()) {
                    notifyFailure(data.getCode(), data.getReason());
                } else {
                    if (getTaskId() == 813) {
                        List<JSONObject> datas = new ArrayList<JSONObject>();
                        int hidden_floor_num = 0;
                        String hidden_url = null;
                        // Existing floors and the hidden-floor link and count are copied only when
                        // the given NewComment has floors; otherwise the list holds just the new
                        // floor, with a null link and count 0.
                        if (newComment != null && newComment.getFloors() != null) {
                            datas.addAll(newComment.getFloors());
                            hidden_url = newComment.getHiddenUrl();
                            hidden_floor_num = newComment.getHiddenFloor();
                        }
                        try {
                            JSONObject self = new JSONObject();
                            self.put("pris_floor_num", 1);
                            self.put("pris_l_time", System.currentTimeMillis());
                            self.put("f", "示例手机网友：");
                            self.put("p", page);
                            // Index 0 puts the local floor, with floor number 1, the current time
                            // in milliseconds, a fixed author label and the page value, before the
                            // copied floors.
                            datas.add(0, self);
                        } catch (Exception e) {
                        }
                        data.addNewComment(new NewComments.NewComment(hidden_url, hidden_floor_num, datas));
                    }
                    notifySuccess(0, data);
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for a non-string payload or a JSON parse failure, both reported as 10012.
        notifyFailure(10012, null);
    }
}
