/*
 * Receives task callbacks on any thread and relays them to registered ResultHandlers on the main
 * thread. A success posts what 2, which ends in handleDataResult, and a failure posts what 1,
 * which ends in handleUiResult. Both messages carry category as arg1 and taskId as arg2, with the
 * result code and data wrapped in a TaskResult.
 */
package com.netease.pris;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.framework.task.TaskCallback;
import com.netease.pris.protocol.FeedResponse;

import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public class MessageDispatcher implements TaskCallback{
    /**
     * Listeners are weakly keyed, so a handler referenced nowhere else can disappear without a
     * call to removeListener. Adding the same handler twice keeps a single entry.
     */
    WeakHashMap<ResultHandler, Void> listeners = new WeakHashMap<ResultHandler, Void>();

    /**
     * Built on the main Looper, so every dispatch runs on the main thread whichever thread called
     * back.
     */
    Handler handler = new MainHandler(this, Looper.getMainLooper());

    public void addListener(ResultHandler listener) {
        if (listener != null) {
            listeners.put(listener, null);
        }
    }

    public void removeListener(ResultHandler listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public synchronized void onTaskSuccess(int result, int category, int taskId, Object data) {
        Looper.getMainLooper();
        TaskResult hd = new TaskResult(result, data);
        Message m = handler.obtainMessage(2, category, taskId, hd);
        // 类型309的结果距其时间戳不足200ms时，延迟到满200ms再发送
        if (category == 309) {
            if (data != null && data instanceof FeedResponse) {
                FeedResponse feedResp = (FeedResponse) data;
                long ts = System.currentTimeMillis()
                        - feedResp.getTimestamp();
                // For example, a FeedResponse stamped 50 ms ago gives ts 50 and is delayed by 150
                // ms. A ts of zero, a negative ts, or a ts of 200 or more is sent at once.
                if (ts < 200L && ts > 0L) {
                    // 用消息队列处理延迟请求
                    handler.sendMessageDelayed(m, 200L - ts);
                } else {
                    // 直接发送消息到主线程
                    m.sendToTarget();
                }
            } else {
                // 直接发送消息到主线程
                m.sendToTarget();
            }
        } else {
            // 直接发送消息到主线程
            m.sendToTarget();
        }
    }

    @Override
    public synchronized void onTaskFailure(int result, int category, int taskId, Object data) {
        // Failures are posted without delay, whatever the category.
        TaskResult hd = new TaskResult(result, data);
        handler.obtainMessage(1, category, taskId, hd).sendToTarget();
    }

    final void dispatchMessage(int code, int taskid,int resultCode, Object obj) {
        // Copies the key set into a new list before iterating, so a callback that adds or removes
        // listeners does not disturb this pass. A listener that throws is logged and the rest
        // still run.
        List<ResultHandler> l = new LinkedList<ResultHandler>();
        l.addAll(listeners.keySet());
        if (l.size() > 0) {
            for (ResultHandler r : l) {
                try {
                    r.handleDataResult(code, taskid, resultCode, obj);

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    final void dispatchImmediate(int code, int taskid,int resultCode, Object obj) {
        // Uses the same snapshot-and-isolate pattern as dispatchMessage but calls handleUiResult,
        // and it is reached through onTaskFailure.
        List<ResultHandler> l = new LinkedList<ResultHandler>();
        l.addAll(listeners.keySet());
        if (l.size() > 0) {
            for (ResultHandler r : l) {
                try {
                    r.handleUiResult(code, taskid, resultCode, obj);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

}
