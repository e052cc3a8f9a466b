/*
 * Pairs a finished task item with its callback for handoff to CallbackHandler.
 */
package com.netease.image;

import com.netease.service.task.TaskItem;

class PendingRequest {
	ImageCallback callback;
	TaskItem response;
}
