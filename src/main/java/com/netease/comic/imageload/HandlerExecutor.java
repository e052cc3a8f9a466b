/*
 * Executor that posts each runnable to a Handler, so RequestDispatcher's deliveries run on that
 * handler's looper thread in posting order rather than on the decode thread.
 */
package com.netease.comic.imageload;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * 将解析结果的分发任务投递到handler所在线程中执行，
 *  @see Delivery
 */
class HandlerExecutor implements Executor {

	final Handler handler;
	final RequestDispatcher dispatcher;


	HandlerExecutor(RequestDispatcher requestDispatcher,Handler handler) {
		this.dispatcher = requestDispatcher;
		this.handler = handler;
	}

	@Override
	public void execute(Runnable runnable) {
		handler.post(runnable);
	}
}
