package com.netease.service.task;

import com.netease.framework.task.Task;

/**
 * Re-prioritises a group of queued tasks on the queue's own thread, using task id -1.
 */
public class ProgressTask extends Task {
    int first;
    int second;

    private ProgressTask(int first, int second) {
        super(-1);
        this.first = first;
        this.second = second;
    }

    public static ProgressTask create(int first, int second) {
        return new ProgressTask(first, second);
    }

    @Override
    public void execute() {
        this.getManager().updateGroupProgress(first, second);
    }

}
