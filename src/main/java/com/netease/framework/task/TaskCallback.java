/*
 * The receiver of a Task's success and failure reports, which are keyed by the task's id and
 * serial.
 */
package com.netease.framework.task;

public interface TaskCallback
{
    public abstract void onTaskSuccess(int what, int taskId, int serial, Object data);

    public abstract void onTaskFailure(int what, int taskId, int serial, Object data);
}
