package com.netease.service.task;

import com.netease.framework.task.Task;

/**
 * Carries two values and only passes them to the manager's dispatch, using task id -1.
 */
public class TaskPriorityTask extends Task {
    int targetSerial;
    int newPriority;

    private TaskPriorityTask(int targetSerial, int newPriority) {
        super(-1);
        this.targetSerial = targetSerial;
        this.newPriority = newPriority;
    }

    public static TaskPriorityTask create(int targetSerial, int newPriority) {
        return new TaskPriorityTask(targetSerial, newPriority);
    }

    @Override
    public void execute() {
        this.getManager().setTaskPriority(targetSerial, newPriority);
    }

}
