package com.netease.service.task.request;

/**
 * A piece of work to run on the task queue; its result, or its failure, goes to the callback.
 */
public interface TaskAction {

    Object run() throws Exception;
}
