package com.netease.service.task;

import com.netease.framework.task.Task;
import com.netease.service.request.ResultHolder;

/**
 * Hands a local command (a ResultHolder with its code and data) back through the task queue, so
 * every listener of the callback gets it as a service callback (type 1625).
 */
public class ServiceResultTask extends Task {

    private final ResultHolder holder;

    public ServiceResultTask(ResultHolder holder) {
        super(1625);
        this.holder = holder;
    }

    @Override
    public void execute() {
        notifySuccess(0, holder);
    }
}
