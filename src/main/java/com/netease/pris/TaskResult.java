package com.netease.pris;

/**
 * A task's result code and payload, carried from the worker thread to the main thread.
 */
public class TaskResult {

    public final int code;

    public final Object data;

    public TaskResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
