package com.netease.service.mblog.base;

import com.netease.framework.task.TaskCallback;

/**
 * 第三方帐号任务的回调：把任务结果转给 onSuccess / onError，参数为 (请求序号, 任务类型, 结果)；
 * 结果同时转给 MblogManager 的监听者。
 */
public abstract class LoginCallback implements TaskCallback {

    public abstract void onSuccess(int requestId, int taskType, Object data);

    public abstract void onError(int requestId, int taskType, WeiboError error);

    @Override
    public void onTaskSuccess(int what, int taskId, int serial, Object data) {
        onSuccess(serial, taskId, data);
        MblogManager.getInstance().dispatchSuccess(serial, taskId, data);
    }

    @Override
    public void onTaskFailure(int what, int taskId, int serial, Object data) {
        WeiboError error = data instanceof WeiboError ? (WeiboError) data : new WeiboError(-1, what, null, null);
        onError(serial, taskId, error);
        MblogManager.getInstance().dispatchError(serial, taskId, error);
    }
}
