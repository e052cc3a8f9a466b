/*
 * Wraps a PageRequest as a queued decode job whose result is a page bitmap. Decoding runs under
 * one static lock, so across all instances only one page is decoded at a time, and an
 * out-of-memory error becomes a failure response instead of propagating. A success carrying a null
 * bitmap is how a page with no local data is reported.
 */
package com.netease.comic.imageload;

import android.graphics.Bitmap;

import com.netease.pris.PrisTaskManager;

/**
 * 需要解析的请求包装了漫画子书需要的数据结构
 */
public class BitmapRequest extends ComicImageRequest<Bitmap> {
	// Lock to guarantee that only a single task is decode.
	private static final Object decodeLock = new Object();

	private PageRequest request;
	/**
	 * -1 means no background task is tied to this request, so cancel only cancels a
	 * PrisTaskManager task once an id has been set.
	 */
	private int cacheId = -1;
	private Priority priority;
	private final ResponseListener<Bitmap> listener;
	private final boolean prefetchOnly;

	public BitmapRequest(PageRequest pageRequest, ResponseListener<Bitmap> listener,
						 ErrorListener errorListener) {
		super(pageRequest.cacheKey, errorListener);
		this.listener = listener;
		this.request = pageRequest;
		this.prefetchOnly = false;
	}

	public BitmapRequest(PageRequest pageRequest, ResponseListener<Bitmap> listener,
						 ErrorListener errorListener, boolean b) {
		super(pageRequest.cacheKey, errorListener);
		this.listener = listener;
		this.request = pageRequest;
		this.prefetchOnly = b;
	}

	public PageRequest getRequest(){
		return request;
	}

	public void setCacheId(int cacheId) {
		this.cacheId = cacheId;

	}

	@Override
	public void cancel() {
		super.cancel();
		if (cacheId != -1) {
			PrisTaskManager.getInstance().cancelTask(cacheId);
		}

	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	@Override
	public Priority getPriority() {
		// With no explicit priority the superclass default applies; prefetch sets LOW.
		return priority == null ? super.getPriority() : priority;
	}

	@Override
	protected void deliverResponse(Bitmap response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}

	@Override
	protected ComicImageResponse<Bitmap> parseNetworkResponse(DecodeArgs args) {
		synchronized (decodeLock) {
			ComicImageResponse<Bitmap> resp = null;
			try {
				resp = decodeInternal(args);
			} catch (OutOfMemoryError e) {
				resp = ComicImageResponse.failure(new LoadError("parseData OutOfMemoryError"));
			}
			return resp;
		}



	}

	/**
	 * Null args yields a null response. A null decoder, or a page the decoder cannot find locally,
	 * yields a success holding a null bitmap, which RequestDispatchThread moves to the network
	 * queue instead of delivering.
	 */
	private ComicImageResponse<Bitmap> decodeInternal(DecodeArgs args) {
		Bitmap bitmap = null;
		if(args != null){
			if(args.decoder != null){
				bitmap = args.decoder.decode(args.request);
			}
			return ComicImageResponse.success(bitmap);
		}
		return null;
	}

}
