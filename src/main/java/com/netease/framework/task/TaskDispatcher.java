/*
 * The link between CallbackTasks and whatever carries out their requests. Tasks submit requests,
 * cancel by class and report when they are done. TaskManager forwards group priority changes here.
 */
package com.netease.framework.task;

public abstract class TaskDispatcher
{
    protected TaskManager taskManager;

    public TaskDispatcher(TaskManager taskManager)
    {
        this.taskManager = taskManager;
    }

    public abstract void submitRequest(Object request, CallbackTask task);

    public abstract void cancelByClass(Class c);

    public abstract void onTaskDone(CallbackTask task);

    public abstract void onGroupPriorityChanged(int group, int priority);
}
