/*
 * Passes framework task results on to the third-party account API. Each success or failure is
 * posted to the main looper, because the listeners update the screen. There the subclass hook runs
 * first and MblogManager's listeners are told second, with the serial as request id and the task
 * id as type.
 */
package com.netease.service.mblog.base;

import android.os.Handler;
import android.os.Looper;

import com.netease.framework.task.TaskCallback;

/**
 * 第三方帐号任务的回调：把任务结果转给 onSuccess / onError，参数为 (请求序号, 任务类型, 结果)；
 * 结果同时转给 MblogManager 的监听者。任务在后台线程报结果，回调在主线程运行（监听者动界面）。
 */
public abstract class LoginCallback implements TaskCallback {

    public abstract void onSuccess(int requestId, int taskType, Object data);

    public abstract void onError(int requestId, int taskType, WeiboError error);

    @Override
    public void onTaskSuccess(int what, final int taskId, final int serial, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                onSuccess(serial, taskId, data);
                MblogManager.getInstance().dispatchSuccess(serial, taskId, data);
            }
        });
    }

    @Override
    public void onTaskFailure(int what, final int taskId, final int serial, Object data) {
        // Any failure whose data is not a WeiboError is wrapped in one built from -1 and the
        // framework's what code. This means onError gets a non-null error.
        final WeiboError error = data instanceof WeiboError ? (WeiboError) data : new WeiboError(-1, what, null, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                onError(serial, taskId, error);
                MblogManager.getInstance().dispatchError(serial, taskId, error);
            }
        });
    }
}
