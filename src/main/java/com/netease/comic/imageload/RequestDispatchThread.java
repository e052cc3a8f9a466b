package com.netease.comic.imageload;

import android.os.Process;

import java.util.concurrent.BlockingQueue;

/**
 * Provides a thread for performing data decode of {@link BitmapRequest}.
 * It reads data from provided {@link BlockingQueue}, parses data with cached {@link PageDecoder},
 * and posts results to the {@link Delivery} provided.
 */
public class RequestDispatchThread extends Thread {

	// 待解析的Bitmap任务队列
	private final BlockingQueue<ComicImageRequest> cacheQueue;

	private final BlockingQueue<ComicImageRequest> networkQueue;

	private volatile boolean quit = false;

	// 页面解析器
	private PageDecoder cache;

	// 将结果分发出去
	private final Delivery delivery;

	public RequestDispatchThread(BlockingQueue<ComicImageRequest> cacheQueue,
								 BlockingQueue<ComicImageRequest> netQueue, Delivery delivery, PageDecoder cache) {
		this.cacheQueue = cacheQueue;
		this.networkQueue = netQueue;
		this.delivery = delivery;
		this.cache = cache;
	}

	/**
	 * 强制停止读取队列
	 */
	public void shutdown() {
		quit = true;
		interrupt();
		// 清除队列
		cacheQueue.clear();
		// parser
		cache.clear();
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		ComicImageRequest<?> request;
		ComicImageResponse<?> response;
		while (true) {
			try {
				request = cacheQueue.take();

				if (request.isCanceled()) {
					request.finish();
					continue;
				}
				request.markFileStart();

				if (request instanceof BitmapRequest) {
					BitmapRequest bitmapRequest = (BitmapRequest) request;
					PageRequest pageRequest = bitmapRequest.getRequest();
					response = request.parseNetworkResponse(new DecodeArgs(cache,pageRequest));
					request.markFileEnd();
					// 本地没有解析出结果的请求转入下载队列
					if (response.getResult() == null) {
						networkQueue.put(request);
					} else {
						delivery.postResponse(request, response);
					}
				}
			} catch (InterruptedException e) {
				if (quit) {
					return;
				}
			}

		}
	}
}
