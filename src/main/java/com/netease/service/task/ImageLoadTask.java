/*
 * Loads images and related files for a task whose behavior is chosen by the task id set in its
 * static factory methods. execute() switches on that id. For id 1000 it first tries an asset URL,
 * a file URL or the local and offline caches, and only builds an HTTP request when none of these
 * yields a result. Other ids build protocol, streaming or plain requests, and ids 1003 and 1008
 * finish at once when the file already exists on disk. Every early exit reports through
 * notifySuccess or notifyFailure and then calls finish(); otherwise the fields are copied into the
 * request flags and it is sent with sendRequest. Replies come back through onMessage,
 * onBackgroundMessage and the TaskCallback methods, which defer to the superclass for ids 1001,
 * 1614, 1618, 1620 and 1628 and report failure or success directly for the rest.
 */
package com.netease.service.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.CacheEntry;
import com.netease.framework.EventHub;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.framework.task.TaskCallback;
import com.netease.image.ImageCache;
import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.template.ArticleTemplate;
import com.netease.pris.template.ImageUrls;
import com.netease.pris.atom.MblogRequestNode;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeCache;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.util.BitmapUtils;
import com.netease.net.cache.CacheManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageLoadTask extends ProtocolRequest implements TaskCallback{
	//请求的参数信息
	String url;
	/**
	 * When true, task 1000 looks in the local image cache before the network, and any request it
	 * sends is forced to stream.
	 */
	boolean useLocalCache;
	boolean forceNetwork;
	/**
	 * Gates isCached(), which when false makes every decode step skip the bitmap; for a subscribe
	 * refresh it also decides whether a follow-up subscribe task is queued.
	 */
	boolean checkCache;
	/**
	 * These three flags are copied unchanged into setPersistent, setSecure and setCompressed on
	 * the outgoing request.
	 */
	boolean forceReload = false;
	boolean localFlag = false;
	boolean localOnly = false;
	/**
	 * Directory handed to ImageCache for lookup and for saving cache hits; its default is null.
	 */
	String cachePath;
	
	//设置的特殊请求参数
	String extraUrl;
	/**
	 * Inputs for task 1001; subscribeItem is checked first, so it wins when both are set.
	 */
	Subscribe subscribe;
	AtomEntry subscribeItem;
	/**
	 * Event id used when a bitmap result is reported through notifySuccess.
	 */
	int requestCode;
	/**
	 * Passed both to CacheManager.getEntry and to the request's setUseCache.
	 */
	boolean useCache;
	
	//图片截切的尺寸
	int width;
	/**
	 * Target size; a value of 0 or less on either side means that side is not fixed.
	 */
	int height;
	/**
	 * Copied into setCacheIgnored and setNoRedirect on the request.
	 */
	boolean compressed;
	boolean progressive;
	
	/**
	 * When true, a cache hit can still succeed, but any request that would be sent is dropped and
	 * failure is reported instead.
	 */
	boolean skipDirectLoad;
	/**
	 * Starts at -1; a value of 3 makes task 1000 rewrite the url with ImageUrls.cutText, and the
	 * value is stored in TaskItem.width of each result.
	 */
	byte imageType = -1;
	BaseRequest httpRequest;
	//缓存的回调
	WeakReference<ImageCallback> imageCacheRef;
	//截切尺寸参数的格式
	static Pattern sizeParamPattern = Pattern.compile("(\\d+)\\w(\\d+)");
	
	protected ImageLoadTask(String url, boolean useLocalCache,
			boolean forceNetwork, boolean checkCache, int taskId) {
		super(taskId);
		this.url = url;
		this.useLocalCache = useLocalCache;
		this.forceNetwork = forceNetwork;
	    this.checkCache = checkCache;
	}
	
	/**
	 * Plain task 1000; the three flags are stored exactly as given.
	 */
	public static ImageLoadTask createNetwork(String url, boolean useLocalCache,
			boolean forceNetwork, boolean checkCache) {
		return new ImageLoadTask(url, useLocalCache, forceNetwork, checkCache, 1000);
	}
	
	/**
	 * Local-cache load whose request is marked persistent through forceReload.
	 */
	public static ImageLoadTask applySettingsJson(String url) {
		ImageLoadTask loadTask = new ImageLoadTask(url, true, false, false, 1000);
		loadTask.forceReload = true;
		return loadTask;
	}
	
	/**
	 * Task 1007 sends a streaming request with no cache or decode step.
	 */
	public static ImageLoadTask createDownloadOnly(String url ){
	    return new ImageLoadTask(url, true, false, false, 1007);
	}
	
	/**
	 * Held weakly so this task does not keep the callback alive; isCached() treats "never set" and
	 * "already collected" differently.
	 */
	public void setImageCache(ImageCallback imageCache) {
		this.imageCacheRef = new WeakReference<ImageCallback>(imageCache);
	}
	
	public void setCachePath(String path) {
		this.cachePath = path;
	}

	public void setImageType(int imageType) {
		// Narrowed to a byte, so values outside -128..127 wrap around.
		this.imageType = (byte)imageType;
	}
	
	public static ImageLoadTask createSized(String url, boolean forceNetwork,
			boolean checkCache, int imageType, int width, int height) {
		// The url is rewritten by ImageLoader to carry the size and type, and imageType also sets
		// the compressed and progressive flags below.
		String sizedUrl = ImageLoader.buildLocalUrl(url, width, height, imageType);
		ImageLoadTask loadTask = new ImageLoadTask(sizedUrl, true, forceNetwork, checkCache, 1000);
		loadTask.compressed = ImageLoader.isLocalFlag(imageType);
		loadTask.progressive = ImageLoader.isLowQualityFlag(imageType);
		loadTask.imageType = (byte)imageType;
		loadTask.width = width;
		loadTask.height = height;
		return loadTask;
	}
	
	/**
	 * 创建加载本地图片task
	 */
	public static ImageLoadTask createLocal(String url, boolean compress) {
		// stripLocalSuffix later cuts from "%local" on, and suffixAfter passes "%local&a=1" to the
		// request as its suffix.
		String newUrl = url+"%local&a=1";
		ImageLoadTask loadTask = new ImageLoadTask(newUrl, true, false, false, 1000);
		loadTask.localFlag = true;
		loadTask.localOnly = compress;
		return loadTask;
	}
	
	public static ImageLoadTask createWithSize(String url, int requestCode, boolean useCache) {
		return createWithCode(url, requestCode, useCache, false, false);
	}
	
	/**
	 * Task 1000 with local cache on; requestCode is stored as given, negative or not.
	 */
	public static ImageLoadTask createWithCode(String url, int requestCode, boolean useCache, boolean isJustRefreshTime, boolean skipDirectLoad) {
		ImageLoadTask loadTask = new ImageLoadTask(url, true, false, false, 1000);
		loadTask.useCache = useCache;
		loadTask.skipDirectLoad = skipDirectLoad;
		if (requestCode < 0) {
			loadTask.requestCode = requestCode;
		} else {
			loadTask.requestCode = requestCode;
		}
		return loadTask;
	}
	
    public static ImageLoadTask createWithFlags(String source,
            boolean localCache, boolean forceNetwork, boolean checkCache, boolean force_reload) {
        ImageLoadTask loadTask = new ImageLoadTask(source, localCache,
                forceNetwork, checkCache, 1000);
        // force_reload is stored in useCache, not in forceReload.
        loadTask.useCache = force_reload;
        return loadTask;
    }
	
	public static ImageLoadTask createForItem(String url, AtomEntry item, boolean useCache) {
		// Task 1001 with local cache off; useCache is stored in checkCache.
		ImageLoadTask loadTask = new ImageLoadTask(url, false, false, useCache, 1001);
		loadTask.subscribeItem = item;
		return loadTask;
	}
	
	public static ImageLoadTask createForSubscribe(String url, Subscribe subscribe, boolean needUpdateLastTime) {
		// needUpdateLastTime lands in checkCache, which onBackgroundMessage uses to queue a
		// follow-up subscribe task.
		ImageLoadTask loadTask = new ImageLoadTask(url, false, false, needUpdateLastTime, 1001);
		loadTask.subscribe = subscribe;
		return loadTask;
	}
	
	public static ImageLoadTask createRefresh(String ad, boolean requestCode, boolean notifyPopWwin) {
	    // Task 1003; the second argument is stored in forceNetwork and the third in useCache.
	    ImageLoadTask task = new ImageLoadTask(ad, false, requestCode, false, 1003);
	    task.useCache = notifyPopWwin;
	    return task;
	}
	
	public static ImageLoadTask createInfo(String subscribeId) {
		return new ImageLoadTask(subscribeId, false, false, false, 1614);
	}

	public static ImageLoadTask createWithExtraUrl(String url, String extraUrl) {
		ImageLoadTask loadTask = new ImageLoadTask(url, false, false, false, 1618);
		loadTask.setExtraUrl(extraUrl);
		return loadTask;
	}

	public static ImageLoadTask createProtocol(String url) {
		return new ImageLoadTask(url, false, false, false, 1620);
	}

	public static ImageLoadTask createLocalCheck(String url, boolean rawSize) {
		// Task 1008 checks the video directory first; rawSize becomes compressed and therefore
		// setCacheIgnored.
		ImageLoadTask loadTask = new ImageLoadTask(url, false, true, false, 1008);
		loadTask.compressed = rawSize;
		return loadTask;
	}

	public void setExtraUrl(String extraUrl) {
		this.extraUrl = extraUrl;
	}

	@Override
	public DeliveryTask createDelivery(Object task, int group, int requestCode) {
		return new ImageLoadRequest(this, this, task, group, requestCode);
	}
	
	@Override
	public DeliveryTask createBroadcastDelivery(Vector<CallbackTask> refreshListeners, Object progress, int group, int requestCode) {
        return new ImageLoadRequest(this, refreshListeners, progress, group, requestCode);
    }
	
	/**
	 * With both sizes set, a raw bitmap within 10 px of the target on each side is kept, e.g.
	 * 205x148 for 200x150; otherwise it is center-cropped, written as JPEG at quality 75 to
	 * item.loader, and the old item.bitmap is recycled.
	 */
	void scaleBitmap(Bitmap raw, TaskItem item) {
		if (raw == null || item == null || item.loader == null) {
			return;
		}
		if (width > 0 && height > 0) {
			if (Math.abs(raw.getWidth() - width) < 10 && Math.abs(raw.getHeight() - height) < 10) {
				item.bitmap = raw;
			} else {
				Bitmap temp = BitmapUtils.centerCropBitmap(raw, width, height);
				if (temp != null) {
					// Skips the swap when the crop returns the same object, so the bitmap being
					// kept is not recycled.
					if (item.bitmap != temp) {
						BitmapUtils.compressToStream(temp, 75, item.loader, Bitmap.CompressFormat.JPEG);
						item.bitmap.recycle();
						item.bitmap = null;
						item.bitmap = temp;
					}
				}
			}
		} else if (width > 0){
			if (Math.abs(raw.getWidth() - width) < 3) {
				Bitmap temp = BitmapUtils.centerCropBitmap(raw, width, height);
				if (temp != null) {
				}
			}
		} else if (height > 0){
			if (Math.abs(raw.getHeight() - height) < 3) {
				Bitmap temp = BitmapUtils.centerCropBitmap(raw, width, height);
				if (temp != null) {
				}
			}
		}
	}
	
	/**
	 * Returns false when checkCache is off and true when no callback was ever set; otherwise it
	 * asks the callback about the url hash and returns false if the callback has been collected.
	 */
	final boolean isCached(){
		boolean cached;
		if (checkCache) {
			int requestHash = url.hashCode();
			ImageCallback imageCache = null;
			if (imageCacheRef != null) {
			    imageCache = imageCacheRef.get();
			}
			cached = imageCacheRef == null || (imageCache != null && imageCache.checkRequest(String.valueOf(requestHash), requestHash));
		} else {
			cached = false;
		}
		return cached;
	}
	
	@Override
	public void cancel() {
		super.cancel();
		imageCacheRef = null;
		switch (getTaskId()) {
		case 1001:
		case 1614:
		case 1618:
		case 1620:
		case 1628:
			super.onMessage(10005, null);
			break;
		default:
			notifyFailure(10005, url);
			break;
		}
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		imageCacheRef = null;
	}

	@Override
	public void execute() {
		BaseRequest request = null;
		// This local copy is trimmed and rewritten, while this.url stays intact for TaskItem.url
		// and for the suffix.
		String url = this.url;
		switch(getTaskId()) {
		case 1000:
			// An empty url leaves request null, so the common check below reports failure.
			if (TextUtils.isEmpty(url)) {
				break;
			}
			// Asset images are decoded at the target size and cropped only when both sides are
			// set; a null bitmap is still delivered as success.
			if (URLUtil.isAssetUrl(url)) {
				url = stripLocalSuffix(url);
				Bitmap bitmap = com.netease.image.BitmapUtils.decodeSampledStream(ShareTextHelper.getContext(), url, true, width, height);
				if (bitmap != null && width > 0 && height > 0) {
					bitmap = BitmapUtils.centerCropBitmap(bitmap, width, height);
				}
				deliverBitmap(bitmap, null);
				return;
			} else if (URLUtil.isFileUrl(url)) {
				url = stripLocalSuffix(url);
				String file = url.substring(7);
				Bitmap bitmap = null; 
				// When isCached() is false, the delivered bitmap is null.
				if (isCached()) {
					if (width > 0 && height > 0) {
						bitmap = BitmapUtils.decodeScaledFile(file, width, height);
						bitmap = BitmapUtils.centerCropBitmap(bitmap, width, height);
					} else {
						bitmap = BitmapUtils.decodeFileSafely(file);
					}
				}
				deliverBitmap(bitmap, null);
				return;
			} else if (useLocalCache){
				url = stripLocalSuffix(url);
				if (imageType == 3) {
					url = ImageUrls.cutText(url, width, height);
				}
				// The encoded url is the key for both the on-disk image cache and the EventHub
				// message.
				String cacheKey = AuthEncoder.encode(url);
				File cacheFile = ImageCache.getCacheFile(cacheKey, cachePath);
				CacheEntry loader = null;
				boolean parseSize = false;
				int orgWidth = 0;
				int orgHeight = 0;
				// A non-empty cache file becomes the loader and is announced on the EventHub under
				// its key.
				if (cacheFile != null && cacheFile.exists() && cacheFile.length() > 0) {
					loader = new CacheEntry(cacheFile.getPath());
					EventHub.getInstance().postMessage(cacheKey, loader);
				} else {
					// With no cache file, the offline store is searched by the url without its
					// query string.
					int paramIndex = url.indexOf('?');
					if (paramIndex >= 0) {
						String mapToPicUrl = url.substring(0, paramIndex);
						mapToPicUrl = AuthEncoder.encode(mapToPicUrl);
						loader = CacheManager.getOfflineEntry(mapToPicUrl);
					}
					Uri uri = Uri.parse(url);
					String param = null;
					try {
						param = uri.getQueryParameter("param");
					} catch (Exception e2) {
					}
					if (param != null) {
						// e.g. param "120x90" gives 120 by 90; digits too long for an int throw,
						// reset both to 0 and leave parseSize false.
						Matcher m = sizeParamPattern.matcher(param);
						if (m.find()) {
							try {
								orgWidth = Integer.parseInt(m.group(1));
								orgHeight = Integer.parseInt(m.group(2));
								parseSize = true;
							} catch (NumberFormatException e) {
								orgWidth = 0;
								orgHeight = 0;
							}
						}
					}
				}
				
				if (loader != null)  {
					TaskItem item = new TaskItem();
					item.loader = loader;
					item.url = this.url;
					item.width = imageType;
					// When isCached() is false, the item is delivered with no bitmap but still as
					// success.
					if (isCached()){
						// Decode size preference: explicit width and height, then the size parsed
						// from param, then the full image.
						if (width > 0 && height > 0) {
							item.bitmap = BitmapUtils.decodeScaledFile(loader.getFilePath(), width, height);
						} else if (parseSize) {
							item.bitmap = BitmapUtils.decodeScaledFile(loader.getFilePath(), orgWidth, orgHeight);
						} else {
						    item.bitmap = BitmapUtils.decodeFileSafely(loader.getFilePath());
						}
						// A failed decode nulls the item, so control falls through to the network
						// request.
						if (item.bitmap == null) {
							item = null;
						} else if (!parseSize) {
							scaleBitmap(item.bitmap, item);
						} 
					}
					if (item != null) {
						notifySuccess(requestCode, item);
						finish();
						return;
					}
				}
			}
			if (width <= 0 || height <= 0) {
				request = new BaseRequest(url);
				// The text cut off by stripLocalSuffix, such as "%local&a=1" from createLocal, is
				// handed to the request as its suffix. If url is no longer a prefix of this.url,
				// the suffix is cut from this.url itself.
				String remaining = suffixAfter(url);
				request.setSuffix(remaining);
			} else {
				// Both sizes set: CacheManager is consulted with useCache, and a valid entry is
				// copied into the image cache directory.
				url = stripLocalSuffix(url);
				String cacheKey = AuthEncoder.encode(url);	
				CacheEntry loader = CacheManager.getEntry(cacheKey, useCache);
				String remaining;
				boolean parseSize = false;
				if (loader != null && loader.isValid()) {
					ImageCache.saveToCache(loader.getFilePath(), cacheKey, cachePath);
				} else {
					Uri uri = Uri.parse(url);
					String param = null;
					try {
						param = uri.getQueryParameter("param");
					} catch (Exception e) {
					}
					if (param != null) {
						// Any param value at all sets parseSize, even one without a size, which
						// skips scaleBitmap below.
						parseSize = true;
						int paramIndex = url.indexOf('?');
						if (paramIndex >= 0) {
							String mapToPicUrl = url.substring(0, paramIndex);
							mapToPicUrl = AuthEncoder.encode(mapToPicUrl);
							loader = CacheManager.getOfflineEntry(mapToPicUrl);
						}
					}
				}
				
				if (loader != null) {
					TaskItem item = new TaskItem();
					item.loader = loader;
					item.url = this.url;
					item.width = imageType;
					if (isCached()){
						// Decoded at the explicit size, since both width and height are positive
						// on this path.
						item.bitmap = BitmapUtils.decodeScaledFile(loader.getFilePath(), width, height);
						if (item.bitmap == null) {
							item = null;
						} else if (!parseSize) {
							scaleBitmap(item.bitmap, item);
						} 
					} 
					if (item != null) {
						notifySuccess(requestCode, item);
						finish();
						return;
					}
				}

				request = new BaseRequest(url);
				remaining = suffixAfter(url);
				request.setSuffix(remaining);
			}
			request.setQuiet(true);
			break;
		case 1001:
			// Blog-type customizations need an account; without one the task fails with 501 and
			// sends nothing. If neither input is set, request stays null and fails later.
			if(subscribeItem != null) {
				BlogSource customize = subscribeItem.getCustomizationType();
				MblogRequestNode sinaAccount = null;
				if (isMblogType(customize)) {
					sinaAccount = getAccount(customize);
					if (sinaAccount == null) { //未取得账户信息
						notifyFailure(501, null);
						finish();
						return;
					}
				}
				request = ProtocolRequestFactory.createNewsSourceRequest(new Subscribe(subscribeItem), url,
						    sinaAccount,
							ServiceFacade.getInstance().getUserName(), ServiceFacade.getInstance().getSessionId());
			} else if (subscribe != null){
				BlogSource customize = subscribe.getCustomizationType();
				MblogRequestNode sinaAccount = null;
				if (isMblogType(customize)) {
					sinaAccount = getAccount(customize);
					if (sinaAccount == null) { //未取得账户信息
						notifyFailure(501, null);
						finish();
						return;
					}
				}
				request = ProtocolRequestFactory.createNewsSourceRequest(subscribe, url,
						sinaAccount, ServiceFacade.getInstance().getUserName(), ServiceFacade.getInstance().getSessionId());
			}
			break;
		case 1003:
            // The template file is named by the encoded url; if a template is already loaded or
            // loads from that file, success is reported with no network use.
            String md5 = AuthEncoder.encode(url);
            String cachedFile = CacheManager.getTemplateDir();
            File uriFile = new File(cachedFile, md5);
            if (uriFile.exists()) {
            	if (ArticleTemplate.getTemplate(md5) == null) {
            		ArticleTemplate.loadTemplateDir(uriFile.getPath());
            	}
            	if (ArticleTemplate.getTemplate(md5) != null) {
            		notifySuccess(0, url);
            		finish();
            		return;
            	}
            }
            request = new BaseRequest(url);
            request.setStreaming(true);
            request.setQuiet(true);
            break;
		case 1628:
			// Replaces the default User-Agent header and asks for HTML.
			request = new PrisRequest(url);			
			request.removeHeader("User-Agent");
			request.addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.2.1; zh-cn; M045 Build/JOP40D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
	        request.addHeader("Accept", "text/html");
			break;
		case 1614:
		case 1618:
		case 1620:
			// 1614 streams, 1618 streams and allows retry, and 1620 adds neither; all three then
			// share background, progress and a salt taken from the user name.
			if (getTaskId() == 1614) {
				request = ProtocolRequestFactory.createEpubDownloadRequest(url, 
						ServiceFacade.getInstance().getUserName(),
						ServiceFacade.getInstance().getSessionId());
				request.setStreaming(true);
			} else if (getTaskId() == 1618) {
				request = ProtocolRequestFactory.createWenkuRequest(url, extraUrl,
						ServiceFacade.getInstance().getUserName(), ServiceFacade.getInstance().getSessionId());
				request.setAllowRetry(true);
				request.setStreaming(true);
			} else if (getTaskId() == 1620){
				request = ProtocolRequestFactory.createZipDownloadRequest(url, 
						ServiceFacade.getInstance().getUserName(),
						ServiceFacade.getInstance().getSessionId());
			}
			request.setBackground(true);
			request.setShowProgress(true);
			request.setSalt(ServiceFacade.getInstance().getUserName());
			break;
		case 1007:
		    request = new BaseRequest(url);
		    request.setStreaming(true);
		    break;
		case 1008:
		    // The video file is named by the url under the video directory; if it exists, success
		    // is reported at once.
		    File file = new File(CacheManager.getVideoDir(), url);
		    if (file.exists()) {
		        notifySuccess(0, url);
		        finish();
		        return;
		    } else {
		        request = new BaseRequest(url);
		        request.setStreaming(true);
		    }
		    break;
		default:
			break;
		}
		// Reached only when no early result was reported; a missing request or skipDirectLoad ends
		// the task with failure code 0.
		if (request == null || skipDirectLoad) {
			notifyFailure(0, this.url); 
			finish();
			return;
		}
		// Kept in a field so the sent request stays reachable after execute returns.
		httpRequest = request;
		httpRequest.setBackground(true);
		httpRequest.setSilent(true);
		// Only ever turns streaming on; it never turns off a streaming flag set above.
		if (useLocalCache) {
			request.setStreaming(true);
		}
		httpRequest.setPost(true);
		httpRequest.setUseCache(useCache);
		httpRequest.setCacheIgnored(compressed);
		httpRequest.setNoRedirect(progressive);
		httpRequest.setSecure(localFlag);
		httpRequest.setCompressed(localOnly);
		httpRequest.setPersistent(forceReload);
		httpRequest.setCancelable(true);
		// Priority comes from the task id and the retry count from the task group.
		httpRequest.setPriority(getTaskId());
		httpRequest.setRetryCount(getGroup()); 
		sendRequest(httpRequest);
	}
	
	@Override 
	public void onMessage(int eventId, Object arg1) {
		switch (getTaskId()) {
		case 1001:
		case 1614:
		case 1618:
		case 1620:
		case 1628:
			super.onMessage(eventId, arg1);
			break;
		default:
			notifyFailure(eventId, url);	
			break;
		}
	}

	/**
	 * Wraps the result without a cache entry and reports it as success even when the bitmap is
	 * null.
	 */
	void deliverBitmap(Bitmap bitmap, CacheEntry loader) {
		TaskItem item = new TaskItem();
		item.url = this.url;
		item.width = imageType;
		item.bitmap = bitmap;
		item.loader = loader;
		notifySuccess(requestCode, item);
		finish();
	}

	@Override
	protected void onBackgroundMessage(int eventId, Object arg1) {
		// Task 1001 stores the refresh time before passing the event up; other ids report arg1
		// directly as success under requestCode.
		if(getTaskId() == 1001) {
			Context context = ShareTextHelper.getContext();
			if (subscribeItem != null) {
				SubscribeCache.updateRefreshTime(context, subscribeItem);
				subscribeItem.setNeedUpdate(false);
			} else if (subscribe != null) {
				// The subscribe path stamps the current time itself and saves it, while the item
				// path leaves that to SubscribeCache.
				subscribe.setRefreshTime(System.currentTimeMillis());
				subscribe.setNeedUpdate(false);
				SubscribeDbManager.updateSubscribeRefresh(context, subscribe);
				if (checkCache && !subscribe.isSpecialTopic()) {
					PrisTaskManager.getInstance().queueSubscribeTask(subscribe);
				}
			}
			super.onBackgroundMessage(eventId, arg1);
		} else {
			notifySuccess(requestCode, arg1);
		}
	}

    @Override
    public void onTaskSuccess(int eventId, int arg0, int arg1, Object arg2) {
        // Resets item.url to this task's url so listeners get the url they asked for; any other
        // payload is a failure with code 0.
        if (arg2 != null && arg2 instanceof TaskItem) {
            TaskItem item = (TaskItem)arg2;
            item.url = this.url;
            notifySuccess(eventId, item);
        } else {
            notifyFailure(0, this.url);
        }
    }

    @Override
    public void onTaskFailure(int eventId, int arg0, int arg1, Object arg2) {
        notifyFailure(eventId, this.url);
    }
	
	/**
	 * The part of this task's url past url. If url is no longer a prefix of it, the part that
	 * stripLocalSuffix cuts off this task's url.
	 */
	private String suffixAfter(String url) {
		// e.g. this.url "a.jpg%local&a=1" with url "a.jpg" gives "%local&a=1"; after cutText
		// changes url, the prefix test fails and the fallback applies.
		return this.url.startsWith(url) ? this.url.substring(url.length())
				: this.url.substring(stripLocalSuffix(this.url).length());
	}

	private static String stripLocalSuffix(String url) {
		// filter out %local suffix
		int suffixIndex = url.lastIndexOf("%local");
		if (suffixIndex > 0) {
			url = url.substring(0, suffixIndex);
		}
		return url;
	}
}
