/*
 * Runs on the handler's thread and hands one result to its request's listener or error listener. A
 * request canceled before this point is finished with no callback and the after-delivery action is
 * skipped; otherwise delivery is bracketed by start and end marks, and finish runs before the
 * after-delivery action.
 */
package com.netease.comic.imageload;

/**
 * 在handler所在线程中回调解析的结果
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class DeliveryRunnable implements Runnable {
	final RequestDispatcher dispatcher;
	private final ComicImageRequest request;
	private final ComicImageResponse response;
	private final Runnable afterDelivery;

	public DeliveryRunnable(RequestDispatcher dispatcher,ComicImageRequest request, ComicImageResponse response, Runnable afterDelivery) {
		this.dispatcher = dispatcher;
		this.request = request;
		this.response = response;
		this.afterDelivery = afterDelivery;
	}


	@Override
	public void run() {
		if (request.isCanceled()) {
			request.finish();
			return;
		}

		request.markDeliveryStart();
		if (response.isSuccess()) {
			request.deliverResponse(response.getResult());
		} else {
			request.deliverError(response.error);
		}
		request.markDeliveryEnd();
		request.finish();

		if (afterDelivery != null) {
			afterDelivery.run();
		}
	}
}
