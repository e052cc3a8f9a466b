package com.netease.service.task;

import com.netease.framework.task.Task;

/**
 * Carries two values and only passes them to the manager's dispatch, using task id -1.
 */
public class FontsUri extends Task {
    int first;
    int second;

    private FontsUri(int first, int second) {
        super(-1);
        this.first = first;
        this.second = second;
    }

    public static FontsUri create(int first, int second) {
        return new FontsUri(first, second);
    }

    @Override
    public void execute() {
        this.getManager().updateProgress(first, second);
    }

}
