package com.netease.comic.imageload;

import android.os.Handler;

import java.util.concurrent.Executor;

public class RequestDispatcher implements Delivery {

	private final Executor executor;

	public RequestDispatcher(final Handler handler) {
		executor = new HandlerExecutor(this, handler);
	}

	@Override
	public void postResponse(Request2<?> request, Response2<?> response) {
		dispatchResponse(request, response, null);
	}

	public void dispatchResponse(Request2<?> request, Response2<?> response, Runnable runnable) {
		request.markDelivered();
		executor.execute(new DeliveryRunnable(this, request, response, runnable));
	}

	@Override
	public void postError(Request2<?> request, LoadError error) {
		Response2<?> response = Response2.failure(error);
		executor.execute(new DeliveryRunnable(this, request, response, null));
	}

}
