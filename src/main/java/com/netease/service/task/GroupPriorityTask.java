package com.netease.service.task;

import com.netease.framework.task.Task;

/**
 * Re-prioritises a group of queued tasks on the queue's own thread, using task id -1.
 */
public class GroupPriorityTask extends Task {
    int targetGroup;
    int newPriority;

    private GroupPriorityTask(int targetGroup, int newPriority) {
        super(-1);
        this.targetGroup = targetGroup;
        this.newPriority = newPriority;
    }

    public static GroupPriorityTask create(int targetGroup, int newPriority) {
        return new GroupPriorityTask(targetGroup, newPriority);
    }

    @Override
    public void execute() {
        this.getManager().setGroupPriority(targetGroup, newPriority);
    }

}
