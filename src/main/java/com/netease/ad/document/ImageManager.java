/*
 * Loads ad images as GifFrame objects by URL through three tiers: an in-memory cache of soft
 * references keyed by the MD5 name of the URL, a local file cache in AdImgCache, and a network
 * download through AdImageRequester. Callers go through getImage or getImageEx and receive the
 * result on a RequestImageListener. The listener is called immediately for memory and file hits,
 * or later from the request callback. The loading table groups concurrent network requests for the
 * same URL, so only the first starts a download and every waiting listener is called when it
 * completes. removeCache and destroy drop memory entries so that the next request reloads.
 */
package com.netease.ad.document;

import com.netease.ad.listener.RequestImageListener;
import com.netease.ad.net.AdImageRequester;
import com.netease.ad.net.IAdResponseListener;
import com.netease.ad.pic.tool.GifFrame;
import com.netease.ad.pic.tool.JPGifDecoder;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.GetAdImageResponse;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * AdView图片缓存的管理，根据url区分同一张图片
 *
 */
public class ImageManager {
    /**
     * 根据url缓存GifFrame对象
     */
    static HashMap<String, SoftReference<GifFrame>> imageCache = new HashMap<String, SoftReference<GifFrame>>();
    /**
     * Keyed by the raw URL, unlike imageCache; a key is present only while a download is in flight
     * and maps to the listeners waiting on it.
     */
    static Hashtable<String, ArrayList<RequestImageListener>> loading = new Hashtable<String, ArrayList<RequestImageListener>>();

    /**
     * 回收所有缓存的Bitmap对象
     */
    public static void destroy() {
        // Only the soft-referenced entries are cleared; downloads in progress stay in the loading
        // table and add their results to the cache when they finish.
        if (imageCache != null) {
            imageCache.clear();
        }
    }
    
    /**
     * Removes the memory entry for a frame by using the last path segment of its imageName as the
     * key, so a path ending in /abc gives the key abc; a null argument or a frame without a name
     * is ignored.
     */
    public static void removeCache(GifFrame gifFrame) {
    	// 以文件路径的最后一段（md5名）作为缓存key移除
    	String url = null;
    	try {
    		if(imageCache == null || gifFrame == null) {
    			return;
    		}
		
    		String pathString = gifFrame.imageName;
    		if(pathString == null) {
    			return;
    		}
    		
    	    String[] split = pathString.split(File.separator);
    	    if(split == null || split.length < 1) {
    	    	return;
    	    }
    		String md5Path = split[split.length - 1];
    		
    		url = md5Path;
    		AppLog.i("remove cache md5:" + url);
    		imageCache.remove(url);
    	}catch(Exception e) {
    		// Any exception is logged and swallowed, leaving the cache as it was.
    		AppLog.e("remveCache exception " + gifFrame.imageName, e);
    	}
    }

    /**
     * Same as getImage; both pass hasFrame=true on to the decoder and the requester.
     */
    public static synchronized void getImage1(String url, RequestImageListener onRecievedImageListener) {
        getImage(url, onRecievedImageListener);
    }

    public static synchronized void getImage(String url, RequestImageListener onRecievedImageListener) {
        getImageEx(url, onRecievedImageListener, true);
    }

    /**
     * 根据url来获取相应的GifFrame对象，如果当前该url的缓存存在，那么直接返回其Bitmap，
     * 否则从本地缓存文件中取得或者从网络中下载
     * @param url 目标url
     * @param onRecievedImageListener 回调Listener
     */
    public static synchronized void getImageEx(final String url, RequestImageListener onRecievedImageListener, final boolean hasFrame) {
        // A null URL returns without calling the listener at all.
        if (url != null) {
            //如果当前的缓存中有该url所请求的图片
            final String id = Tools.getMD5File(url);
            SoftReference<GifFrame> sr = imageCache.get(id);
            if (sr != null) {
                //根据该url所请求的图片的SoftReference来获取其Bitmap
                GifFrame frame = sr.get();
                // A frame whose bitmap is null still counts as a hit; only a frame cleared by the
                // garbage collector, or one whose bitmap was recycled, is evicted and reloaded.
                if (frame != null && (frame.image == null || !frame.image.isRecycled())) {
                    //如果frame存在，且其Bitmap没有被回收，那么直接回调，返回其bitmap
                    if (onRecievedImageListener != null) {
                        onRecievedImageListener.onRecievedImage(frame);
                    }
                    return;
                }
                else {
                    //frame已经不存在或者其Bitmap已经被回收，那么将其从缓存中移除
                    if (frame != null && frame.image != null && frame.image.isRecycled()) {
                        AppLog.w("image is not null, but iamge is recycled. " + frame.imageName);
                    }
                    //如果frame.image已经被回收了，那么去除这个数据再重新请求
                    imageCache.remove(id);
                }
            }

            //检查是否存在本地的图片
            if (AdImgCache.getFileSize(0, Tools.getMD5File(url)) != -1) {
                //如果存在，那么从SD卡中读录取，并转化成Bitmap
                InputStream in = AdImgCache.getLocalImage(Tools.getMD5File(url));
                // The whole file is read into memory and decoded on the calling thread before this
                // method returns.
                GifFrame frame = JPGifDecoder.getInstance().synDecode(Tools.inputStreamToBytes(in), hasFrame);
                // Frames decoded from a file are given the local path and the URL's extension;
                // removeCache later reads imageName.
                if(frame != null && frame.imageName == null)
                {
                    frame.imageName = AdImgCache.getImgFilePath(url);
                    frame.fileExt = Tools.getExt(url);
                }
                
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed decode is not cached, but the listener is still called with null.
                if (frame != null) {
                    imageCache.put(Tools.getMD5File(url), new SoftReference<GifFrame>(frame));
                }
          
                if (onRecievedImageListener != null) {
                    //回调onRecievedImageListener
                    onRecievedImageListener.onRecievedImage(frame);
                }
            }
            // 如果不存在，则从网络中返回
            else {
                // A download for this URL is already running, so the listener is queued on it
                // instead of starting another; the same listener is queued at most once.
                ArrayList<RequestImageListener> lt = loading.get(url);
                if (lt != null) {
                    if (!lt.contains(onRecievedImageListener))
                        lt.add(onRecievedImageListener);
                }
                else {
                    //开始请求该图片资源
                    ArrayList<RequestImageListener> list = new ArrayList<RequestImageListener>();
                    // A null listener still starts and caches the download; nobody is notified.
                    if (onRecievedImageListener != null) {
                        list.add(onRecievedImageListener);
                    }

                    loading.put(url, list);

                    AdImageRequester rq = new AdImageRequester(url, hasFrame);

                    rq.StartRequest(new IAdResponseListener() {
                        @Override
                        public void OnAdRequestComplete(AdResponse response) {
                            //获取对该url的请求的再请求
                            ArrayList<RequestImageListener> list = loading.get(url);
                            // The entry is removed before the listeners run, so a listener that
                            // requests the same URL again either hits the fresh cache or, after a
                            // failure, starts a new download instead of joining a finished one.
                            loading.remove(url);
                            if (response.isSuccess() && response instanceof GetAdImageResponse) {
                                GetAdImageResponse ai = (GetAdImageResponse) response;
                                GifFrame frame = ai.gifFrame;
                                //缓存图片的索引
                                imageCache.put(id, new SoftReference<GifFrame>(frame));
                                //将获取到的Bitmap回调
                                for (RequestImageListener r : list) {
                                    if (r != null)
                                        r.onRecievedImage(frame);
                                }
                            }
                            else {
                                // A failure or a non-image response notifies every waiting
                                // listener with null, so none is left waiting.
                                for (RequestImageListener r : list) {
                                    if (r != null)
                                        r.onRecievedImage(null);
                                }
                            }

                            if (list != null) {
                                list.clear();
                            }
                        }
                    });
                }
            }
        }
    }
}
