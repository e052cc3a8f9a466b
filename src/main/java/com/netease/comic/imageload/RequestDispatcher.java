/*
 * Posts decode results and errors to the handler's thread, each wrapped in a DeliveryRunnable.
 * Results are marked delivered on the calling thread before posting; errors become failure
 * responses and are posted without that mark or an after-delivery action.
 */
package com.netease.comic.imageload;

import android.os.Handler;

import java.util.concurrent.Executor;

public class RequestDispatcher implements Delivery {

	private final Executor executor;

	public RequestDispatcher(final Handler handler) {
		executor = new HandlerExecutor(this, handler);
	}

	@Override
	public void postResponse(ComicImageRequest<?> request, ComicImageResponse<?> response) {
		dispatchResponse(request, response, null);
	}

	public void dispatchResponse(ComicImageRequest<?> request, ComicImageResponse<?> response, Runnable runnable) {
		request.markDelivered();
		executor.execute(new DeliveryRunnable(this, request, response, runnable));
	}

	@Override
	public void postError(ComicImageRequest<?> request, LoadError error) {
		ComicImageResponse<?> response = ComicImageResponse.failure(error);
		executor.execute(new DeliveryRunnable(this, request, response, null));
	}

}
