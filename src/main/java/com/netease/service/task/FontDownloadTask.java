/*
 * Downloads fonts in two modes picked by the task id. Id 400 fetches the font list over HTTP,
 * merges it with the fonts stored through FontDao and delivers the merged list. Id 401 drains a
 * shared queue of pending fonts, one ImageLoadTask sub-task per font: each file is MD5-checked,
 * moved into the font directory and reported through notifications and registered listeners. The
 * queue, the name-to-serial map, the listener list and the running flag are static, so all
 * instances share them, and a 401 task started while the flag is set ends at once.
 */
package com.netease.service.task;

import android.content.Context;
import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.CacheEntry;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.framework.task.TaskManager;
import com.netease.net.cache.CacheManager;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.cache.FontDao;
import com.netease.pris.config.PrisConfig;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.offline.ProcessListener;
import com.netease.xml.AtomElement;
import com.netease.streamstats.ByteCountListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FontDownloadTask extends CompositeTask implements ByteCountListener {
	/**
	 * Font the running 401 task is downloading; startNext sets it to null before choosing the next
	 * one.
	 */
	PrisFont font;
	/**
	 * Set when a 401 task starts draining the queue and cleared by finishAll or abortAll.
	 */
	static boolean queueRunning=false;
	static List<PrisFont> pendingFonts = new LinkedList<PrisFont>();
    /**
     * Font name to the serial of its running ImageLoadTask, so cancelDownload can cancel it
     * through the TaskManager.
     */
    static Map<String, Integer> downloadIds = new ConcurrentHashMap<String, Integer>();
    static List<ProcessListener> listeners = new LinkedList<ProcessListener>();
    
    /**
     * Byte counters for the current font, created in execute before the first sub-task starts, so
     * startNext and onTransfer find it set.
     */
    ProgressState progress = null;
    
	protected FontDownloadTask(int requestId) {
		super(requestId, true);
	}

	public static FontDownloadTask create(){
		return new FontDownloadTask(400);
	}
	
	/**
	 * If a queue is already running, its startNext rescans the shared list and picks this font up.
	 */
	public static FontDownloadTask ofFont(PrisFont font){
		FontDownloadTask task = new FontDownloadTask(401);
		font.setDownloading();
		pendingFonts.add(font);
		return task;
	}
	
	/**
	 * Replaces the shared queue with the given list itself rather than appending, so fonts queued
	 * before are dropped.
	 */
	public static FontDownloadTask ofFonts(List<PrisFont> fonts){
		FontDownloadTask task = new FontDownloadTask(401);
		pendingFonts=fonts;
		if(pendingFonts!=null){
			for(PrisFont font:pendingFonts){
				font.setDownloading();
			}
		}
		
		return task;
	}
	
	public static void setCallback(ProcessListener listener){
		listeners.add(listener);
	}
	
	public static void removeListener(ProcessListener listener){
		listeners.remove(listener);
	}
	
	public static List<PrisFont> getPendingFonts(){
		return pendingFonts;
	}
	
	/**
	 * Entries leave downloadIds after an MD5-checked save or when the queue ends, so a download
	 * still in progress is found and cancelled here.
	 */
	public static void cancelDownload(TaskManager tm,PrisFont font){
		if(pendingFonts!=null&&font!=null){
			pendingFonts.remove(font);
			font.setInitStatus();
			if(downloadIds!=null&&font.getName()!=null){
				Integer taskId=downloadIds.get(font.getName());
				if(taskId!=null){
					tm.cancelTask(taskId);
				}
			}
		}
	}
	
	public static boolean isQueueRunning() {
		return queueRunning;
	}

	@Override
	public void execute() {
		BaseRequest req = null;
		switch (getTaskId()) {
		case 400:
			// Until the config is loaded the task registers itself as an observer and returns
			// without sending a request.
			if(!PrisConfig.ensureLoaded()){
				ServiceFacade.getInstance().addObserver(this);
				return;
			}
			req = new PrisRequest(PrisConfig.getFontUrl());
			req.addQueryParam("type", "2");
			break;
		case 401:
			// Another 401 task is draining the shared queue and rescans it after each font, so
			// this one just ends.
			if (queueRunning) {
				finish();
				return;
			}
			queueRunning=true;
			// An empty queue ends at once through finishAll, which then cancels the notification.
			if(pendingFonts!=null&&pendingFonts.size()>0){
				font=pendingFonts.get(0);
				progress = new ProgressState(this);
				ImageLoadTask task=ImageLoadTask.createNetwork(font.getURL(), false, false, false);
				downloadIds.put(font.getName(), task.getSerial());
				task.setListener(this);
				startTask(task);
				return;
			}else{
				finishAll();
				return;
			}
		default:
			break;
		}
		
		// Only an unknown id leaves req null, and it is reported as a failure.
		if (null == req) {
			notifyFailure(0, null);
			finish();
		} else {
			sendRequest(req);
		}
	}
	
	@Override
	protected void onBackgroundMessage(int requestId, Object data) {
		switch (getTaskId()) {
		case 400:
			// When the data is not an AtomElement or has no "font" children, control falls through
			// to the default branch and reports success with null.
			if(data!=null&&data instanceof AtomElement){
				List<AtomElement> es=((AtomElement) data).getChildren("font");
				if(es!=null){
					List<PrisFont> fonts=new LinkedList<PrisFont>();
					for(AtomElement e:es){
						PrisFont pf=new PrisFont(e);
						fonts.add(pf);
					}
					Context cxt=ShareTextHelper.getContext();
					List<PrisFont> existFonts=FontDao.getFontsExcept(cxt, null);
					if(existFonts!=null&&existFonts.size()!=0){
						Map<String, PrisFont> localFonts=new HashMap<String, PrisFont>();
						// Only stored fonts that are downloaded or in use and whose file still
						// exists take part, keyed by name; a repeated name keeps the last one.
						for(PrisFont localFont:existFonts){
							if(localFont.isDownloaded()||localFont.isUseed()){
								String path=localFont.getPath();
								if(!TextUtils.isEmpty(path)){
									File file=new File(path);
									if(file.exists()){
										localFonts.put(localFont.getName(), localFont);
									}
								}
							}
						}
						for(int i=0;i<fonts.size();i++){
							PrisFont remoteFont=fonts.get(i);
							// Removing each match leaves only stored fonts the server no longer
							// lists, which are appended below. Example: stored {A, B}, remote {A,
							// C} gives A (merged), C, then B.
							PrisFont localFont=localFonts.remove(remoteFont.getName());
							if(localFont!=null){
								remoteFont.setPath(localFont.getPath());
								remoteFont.setState(localFont.getState());
								// A different MD5 for the same name flags the font as updated
								// while it keeps its local path and state.
								if(!remoteFont.getMD5().equals(localFont.getMD5())){
									remoteFont.setUpdated();
								}
							}
						}
						if(localFonts.size()>0)
							fonts.addAll(localFonts.values());
						FontDao.replaceFonts(cxt, fonts);
					}else{
						// With no stored fonts the remote list is inserted as is.
						FontDao.insertFonts(cxt, fonts);
					}
					
					notifySuccess(requestId, fonts);
					return;
					
				}
			}
		default:
			notifySuccess(requestId, null);
		}
	}
	
	@Override
	public DeliveryTask createDelivery(Object securityHandler, int urgentLevel,
			int submitMode) {
		// Only the list request at urgent level 0 gets FontInfoTask, which parses the reply into
		// the AtomElement onBackgroundMessage reads.
		return (urgentLevel == 0 && getTaskId() == 400 ? new FontInfoTask(
				this, securityHandler, urgentLevel, submitMode)
				: super.createDelivery(securityHandler, urgentLevel,
						submitMode));
	}
	

    /**
     * Returns false when data is not a TaskItem with a loader, the stream cannot be opened, the
     * MD5 differs (the entry is then deleted) or the move fails. On success the font gets its new
     * path, loses its updated flag, is marked downloaded and saved, and listeners are told.
     */
    private boolean saveFontFile(Object data) {
        boolean success = false;
        if (data != null && (data instanceof TaskItem)) {
        	TaskItem writeJob = ((TaskItem) data);
            if (writeJob.loader != null) {
                File sdcardDir = new File(CacheManager.getSdFontsDir());
                if (!sdcardDir.exists()) {
                    sdcardDir.mkdirs();
                }
                CacheEntry e = writeJob.loader;
                e.commit();
                InputStream cis=null;
                try {
					cis = writeJob.loader.openStream();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				// keep the file only when its MD5 matches the font's
				if(cis!=null&&DensityUtil.checkMd5(cis,font.getMD5())){
					downloadIds.remove(font.getName());
					File save = new File(sdcardDir, e.getName()
                            + ".ttf");
	                if (save.exists()) {
	                	save.delete();
	                }
	                if (e.moveTo(save)) {
	                	e.release();
	                	font.setPath(save.getPath());
	                	font.removeUpdated();
	                	font.setDownloaded();
	                	FontDao.updateFont(ShareTextHelper.getContext(), font);
	                	notifyListeners(font);
	                	success = true;
	                } else {
	                	Logger.d("pris font", "rename failed");
	                }
				}else{
					e.delete();
				}
             
            }
        }
        return success;
    }
	
	@Override
	public void onSubTaskSuccess(int requestId, int urgentLevel,
			int submitMode, Object data) {
		switch (getTaskId()) {
		case 401:
			boolean success = saveFontFile(data);
			// A cancelled task whose save failed stops the whole queue; a save that worked still
			// moves on to the next font.
			if (isCancelled() && !success) {
				abortAll();
			} else {
				if (!success) {
					// A failed save drops only this font and resets it for listeners before the
					// queue continues.
					pendingFonts.remove(font);
					font.setInitStatus();
					notifyListeners(font);
				}
				startNext();
			}
			break;
		default:
			notifySuccess(requestId, null);
			break;
		}
	}

	@Override
	public void onSubTaskFailure(int requestId, int urgentLevel,
			int submitMode, Object data) {
		switch (getTaskId()) {
		case 401:
			font.setInitStatus();
			notifyListeners(font);
			// Request id 10005 skips just this font and keeps the queue going; any other failure
			// ends it through abortAll.
			if(requestId==10005){
				pendingFonts.remove(font);
				startNext();
				break;
			}
			abortAll();
			break;
		default:
			notifyFailure(requestId, data);
			break;
		}
	}
	/**
	 * Downloaded fonts stay in the list until here, so the final notification names them all;
	 * clearing the shared state afterwards lets a new 401 task run.
	 */
	private void finishAll(){
		StringBuilder names=new StringBuilder();
		for(PrisFont fontTmp:pendingFonts){
			names.append(fontTmp.getName()+"、");
		}
		if(names.length()>0){
			names.deleteCharAt(names.length()-1);
			NotificationHelper.showFontDownloadNotification(names.toString(), -1, 100);
		}else{
			NotificationHelper.cancelNotification(ShareTextHelper.getContext(), 264);
		}
		pendingFonts.clear();
		downloadIds.clear();
		queueRunning = false;
		
		
    	Context context = ShareTextHelper.getContext();
    	List<PrisFont> pfs = FontDao.getFeaturedFonts(context);
    	// Any featured font not yet downloaded clears the app-wide flag; this method never sets it
    	// back to true.
    	for(PrisFont pf : pfs){
    		if(!pf.isDownloaded()){
    			PrisApp.getInstance().featuredFontsDownloaded = false;
    			break;
    		}
    	}
		
		notifySuccess(0, null);
	}
	/**
	 * Fonts still marked downloading are reset and reported before the shared state is cleared and
	 * failure is reported.
	 */
	private void abortAll(){
		StringBuilder names=new StringBuilder();
		for(PrisFont fontTmp:pendingFonts){
			names.append(fontTmp.getName()+"、");
			if(fontTmp.isDownloading()){
				fontTmp.setInitStatus();
				notifyListeners(fontTmp);
			}
		}
		if(names.length()>0){
			names.deleteCharAt(names.length()-1);
			NotificationHelper.showFontDownloadNotification(names.toString(), -1, -1);
		}else{
			NotificationHelper.cancelNotification(ShareTextHelper.getContext(), 264);
		}
		pendingFonts.clear();
		downloadIds.clear();
		queueRunning = false;
		notifyFailure(0, null);
	}
	/**
	 * The loop has no break, so the last font in the list not yet downloaded is chosen; counters
	 * are zeroed first so progress starts fresh for it.
	 */
	private void startNext(){
		progress.downloaded = 0;
		progress.percent = 0;
		font=null;
		for(PrisFont fontTmp:pendingFonts){
			if(!fontTmp.isDownloaded()){
				font=fontTmp;
			}
		}
		if(font!=null){
			ImageLoadTask task=ImageLoadTask.createNetwork(font.getURL(), false, false, false);
			downloadIds.put(font.getName(), task.getSerial());
			task.setListener(this);
			startTask(task);
		}else{
			finishAll();
		}
	}
	@Override
	public void onTransferSummary(byte type, long totalSize,
			long downloadedSize) {
		
	}
	@Override
	public void onTransfer(byte type, int len) {
		if(font!=null&&pendingFonts!=null&&pendingFonts.size()!=0){
			StringBuilder names=new StringBuilder();
			
			long totalLength=0;
			long totalDownloaded=0;
			int index=0;
			int size=pendingFonts.size();
			for(PrisFont fontTmp:pendingFonts){
				names.append(fontTmp.getName());
				
				if(index++!=size-1){
					names.append("、");
				}
				// Downloaded fonts count in full toward the gross total. Example: lengths 200
				// (done) and 300 with 150 bytes read gives (150 + 200) / 500 * 100 = 70 for the
				// notification and 150 / 300 * 100 = 50 for the font.
				totalLength+=fontTmp.getLength();
				if(fontTmp.isDownloaded()){
					totalDownloaded+=fontTmp.getLength();
				}
			}
			progress.downloaded += len;
			int percentGross=(int) (((float)(progress.downloaded + totalDownloaded) / (float)totalLength) * 100);
			// Redrawn only when the queue total changes or the gross percentage rises, so at most
			// about once per percent.
			if ((totalLength != progress.totalLength)
					|| (percentGross > progress.lastPercent)) {
				NotificationHelper.showFontDownloadNotification(names.toString(),
						totalLength, percentGross);
				progress.lastPercent = percentGross;
				progress.totalLength = totalLength;
			}
			
			int percent=(int)(((float)progress.downloaded/(float)font.getLength())*100);
			if(percent>progress.percent){
				progress.percent=percent;
				font.setDownloading();
				font.setPercent(percent);
				notifyListeners(font);
			}
			
		}
	}


	/**
	 * Listeners are called in list order with status 1 and the font.
	 */
	private void notifyListeners(PrisFont f){
		if(listeners!=null)
		for(int i=0;i<listeners.size();i++){
			listeners.get(i).onStatusChanged(1, f);
		}
	}
	
	
}
