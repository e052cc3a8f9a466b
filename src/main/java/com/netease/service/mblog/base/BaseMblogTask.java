package com.netease.service.mblog.base;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.Task;
import com.netease.framework.task.TaskCallback;
import com.netease.service.task.ServiceFacade;

import org.apache.http.HttpEntity;

import java.util.Map;

/**
 * Base of a third-party platform service (Weixin, QQ, Youdao note): keeps the app's consumer key
 * and secret and the user's token, builds requests with them and starts the platform's tasks.
 */
public class BaseMblogTask {

    /**
     * The credentials of the platform and the user.
     */
    public static class Session {
        public String appId;
        public String appSecret;
        public String accessToken;
        public String openId;
        public String tokenSecret;

        /**
         * A request to the platform carrying params in its query; the entity, when given, is the
         * body.
         */
        public BaseRequest createRequest(HttpMethod method, String url, Map<String, String> params, HttpEntity entity) {
            BaseRequest request = newRequest(method, url);
            if (params != null) {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    request.addQueryParam(p.getKey(), p.getValue());
                }
            }
            if (entity != null) {
                request.setEntity(entity);
            }
            return request;
        }

        protected BaseRequest newRequest(HttpMethod method, String url) {
            return new BaseRequest(url, method);
        }
    }

    private final Session session;

    public BaseMblogTask(String appKey, String appSecret) {
        this(appKey, appSecret, new Session());
    }

    protected BaseMblogTask(String appKey, String appSecret, Session session) {
        this.session = session;
        setAppKey(appKey, appSecret);
    }

    public Session getSession() {
        return session;
    }

    public void setAppKey(String appKey, String appSecret) {
        session.appId = appKey;
        session.appSecret = appSecret;
    }

    public void setConsumerToken(String appKey, String appSecret) {
        setAppKey(appKey, appSecret);
    }

    public void setConsumer(String appKey, String appSecret) {
        setAppKey(appKey, appSecret);
    }

    /**
     * The user's OAuth token and its secret.
     */
    public void setAccessToken(String token, String tokenSecret) {
        session.accessToken = token;
        session.tokenSecret = tokenSecret;
    }

    public void saveToken(String accessToken, String openId) {
        session.accessToken = accessToken;
        session.openId = openId;
    }

    /**
     * Queues the task; the callback gets its result. Returns the task's serial.
     */
    public int startTask(CallbackTask task, TaskCallback callback) {
        task.setCallback(callback);
        ServiceFacade.getInstance().enqueueRequest((Task) task);
        return task.getSerial();
    }

    public int submit(CallbackTask task, TaskCallback callback) {
        return startTask(task, callback);
    }

    public int startTransaction(CallbackTask task, TaskCallback callback) {
        return startTask(task, callback);
    }

    /**
     * Cancels the task with this serial.
     */
    public void cancel(int serial) {
        ServiceFacade.getInstance().removeTaskId(serial);
    }
}
