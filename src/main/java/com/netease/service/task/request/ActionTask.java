package com.netease.service.task.request;

import com.netease.framework.task.Task;

/**
 * Runs a TaskAction on the task queue and reports its result (code 0) or its failure.
 */
public class ActionTask extends Task {

    private final TaskAction action;

    public ActionTask(TaskAction action) {
        super(0);
        this.action = action;
    }

    @Override
    public void execute() {
        try {
            notifySuccess(0, action.run());
        } catch (Exception e) {
            notifyFailure(0, e.toString());
        }
    }
}
