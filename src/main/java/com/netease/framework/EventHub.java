package com.netease.framework;

import android.os.Handler;
import android.os.Looper;

import com.netease.framework.http.RequestDispatcher;
import com.netease.framework.http.RequestPool;
import com.netease.framework.task.TaskManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * App-wide message hub: a shared task bus for background work, the last message posted under each
 * key, and triggers that reach every open activity on the main thread.
 */
public class EventHub {

    private static final int MAX_MESSAGES = 64;
    private static EventHub instance;

    private TaskManager messageBus;
    private Handler mainHandler;
    private Object lastUiMessage;
    private final Map<String, Object> messages = new LinkedHashMap<String, Object>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object> eldest) {
            return size() > MAX_MESSAGES;
        }
    };

    public static synchronized EventHub getInstance() {
        if (instance == null) {
            instance = new EventHub();
        }
        return instance;
    }

    /**
     * Shuts the task bus down and drops the hub; the next getInstance makes a new one.
     */
    public static synchronized void destroy() {
        if (instance != null) {
            if (instance.messageBus != null) {
                instance.messageBus.shutdown();
            }
            synchronized (instance.messages) {
                instance.messages.clear();
            }
            instance = null;
        }
    }

    public synchronized TaskManager getMessageBus() {
        if (messageBus == null) {
            messageBus = new TaskManager();
            // tasks on the bus send their requests through deliver, which needs a dispatcher
            messageBus.setListener(new RequestDispatcher(messageBus, new RequestPool()));
        }
        return messageBus;
    }

    /**
     * Keeps msg as the latest message for key.
     */
    public void postMessage(String key, Object msg) {
        if (key == null) {
            return;
        }
        synchronized (messages) {
            messages.put(key, msg);
        }
    }

    /**
     * Keeps the message for the screens and tells the open activities to refresh.
     */
    public void postUiMessage(Object msg) {
        synchronized (this) {
            lastUiMessage = msg;
        }
        postTrigger();
    }

    /**
     * Calls onTriggered of every open activity that is a TriggerListener, on the main thread.
     */
    public void postTrigger() {
        Handler handler;
        synchronized (this) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            handler = mainHandler;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ActivityStack.getInstance().refreshAll();
            }
        });
    }
}
