/*
 * Runs four kinds of background task, chosen by task id, that move statistics events from memory
 * to disk and to a log server. LOCATE removes older log directories, posts gzip-compressed base
 * parameters to "/locate" and, on code 200, stores the returned server URL ending in "log" through
 * StatAgent.setSessionId, then starts uploading the oldest batch. UPLOAD buffers one event and
 * either starts a FLUSH or saves the buffer to disk; FLUSH sends a compressed batch and, on
 * success, deletes its file and chains another FLUSH until no batch remains. CACHE_HINT writes
 * both buffers to disk. CacheManager's upload flag keeps uploads one at a time.
 */
package com.netease.stat.upload;

import android.content.Context;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.task.CallbackTask;
import com.netease.pris.config.ServerConfig;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.WirelessType;
import com.netease.stat.StatAccount;
import com.netease.stat.StatAgent;
import com.netease.stat.cache.CacheManager;
import com.netease.stat.cache.LogFileStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadTask extends CallbackTask {

	/*
	 * 任务类型：定位日志服务器，上传日志文件，存储或上传事件，缓存写入文件
	 */
	private static final int FILE_ACTION_LOCATE = 65537;
	private static final int FILE_ACTION_FLUSH = 65538;
	private static final int FILE_ACTION_UPLOAD = 65539;
	private static final int FILE_ACTION_CACHE_HINT = 65540;

	StatAccount accountKey;
	JSONObject eventPayload;
	/**
	 * True selects the urgent buffer in CacheManager and triggers upload without waiting for a
	 * threshold.
	 */
	boolean fromCache;
	/**
	 * Passed to StatAgent.isNetworkAllowed; urgent tasks force it to false.
	 */
	boolean primaryChannel;

	LogFileStore cacheSource;

	/**
	 * Written between consecutive events in the compressed upload body, never before the first.
	 */
	private static byte[] separator = "-------848c2a30-8ff6-4e4a-8e77-a2e8a99d3ce2-dfc1a2a6-d7f4-41a4-aec5-e7ec4fc37508"
			.getBytes();

	/**
	 * Static, so shared by all tasks; starts at 0, so the time condition holds on the first normal
	 * event.
	 */
	private static long lastUploadTime;

	/** 网络定位 */
	private LogUploadTask(int taskId, StatAccount statAccount, boolean passive) {
		super(taskId);
		accountKey = statAccount;
		primaryChannel = passive;
	}

	/** 日志上传 */
	private LogUploadTask(StatAccount account, LogFileStore logFile, boolean urgent, boolean passive) {
		super(FILE_ACTION_FLUSH);
		cacheSource = logFile;
		accountKey = account;
		fromCache = urgent;
		primaryChannel = passive;
		if (urgent) {
			primaryChannel = false;
		}
	}

	/** 事件存储或上传 */
	private LogUploadTask(StatAccount account, JSONObject payload, boolean urgent, boolean passive) {
		super(FILE_ACTION_UPLOAD);
		eventPayload = payload;
		accountKey = account;
		fromCache = urgent;
		primaryChannel = passive;
		if (urgent) {
			primaryChannel = false;
		}
	}

	/**
	 * Creates a CACHE_HINT task, not a FLUSH task: it only writes both buffers to disk.
	 */
	public static LogUploadTask newFlushTask() {
		return new LogUploadTask(FILE_ACTION_CACHE_HINT, null, false);
	}

	public static LogUploadTask newEventTask(StatAccount account, JSONObject payload,
			boolean passive) {
		return new LogUploadTask(account, payload, false, passive);
	}

	public static LogUploadTask newCachedEventTask(StatAccount account, JSONObject payload,
			boolean passive) {
		return new LogUploadTask(account, payload, true, passive);
	}

	/**
	 * Creates the LOCATE task that fetches the log server URL.
	 */
	public static LogUploadTask newCacheTask(StatAccount account, boolean passive) {
		return new LogUploadTask(FILE_ACTION_LOCATE, account, passive);
	}

	@Override
	protected void onMessage(int statusCode, Object result) {
		LogFileStore fileStore = null;
		if (getTaskId() == FILE_ACTION_FLUSH) {
			fileStore = cacheSource;
			CacheManager.stopUploading();
			fileStore.save();
		}
		notifyFailure(statusCode, result);
	}

	@Override
	protected void onBackgroundMessage(int statusCode, Object result) {
		LogFileStore fileStore = null;
		switch (getTaskId()) {
		case FILE_ACTION_LOCATE:
			if (result != null && result instanceof String) {
				try {
					JSONObject objResult = new JSONObject((String) result);
					if (200 == objResult.optInt("code")) {
						String url = objResult.optString("logserver");
						if (url != null && url.length() > 0) {
							if (!url.startsWith("http://") && !url.startsWith("https://")) {
								url = "http://" + url;
							}
							if (!url.endsWith("/")) {
								url += "/";
							}
							url += "log";
							// execute requires a non-null session id before any upload, so uploads
							// wait until a locate succeeds.
							StatAgent.setSessionId(url);
							fileStore = CacheManager.openLatestFile(false);
							if (fileStore != null) {
								LogUploadTask task = new LogUploadTask(accountKey, fileStore, false,
										primaryChannel);
								getManager().submit(task);
							}
						}
					}
				} catch (JSONException e1) {

				}
			}
			break;
		case FILE_ACTION_FLUSH:
			fileStore = cacheSource;
			// The sent batch's file is removed first so openLatestFile does not pick the same file
			// again.
			fileStore.deleteFile();
			fileStore = CacheManager.openLatestFile(fromCache);
			if (fileStore != null) {
				LogUploadTask task = new LogUploadTask(accountKey, fileStore, fromCache,
						primaryChannel);
				// The flag is cleared before submitting so the chained task's sendLogs can set it
				// again.
				CacheManager.stopUploading();
				getManager().submit(task);
			} else {
				CacheManager.stopUploading();
			}
			break;
		default:
			break;
		}

		notifySuccess(statusCode, null);
	}

	private void sendLogs(String url, LogFileStore events) {
		// Only one upload runs at a time; when the flag is already set, this task finishes without
		// sending.
		if (events != null && !CacheManager.isUploading()) {
			CacheManager.startUploading();
			try {
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut);

				String filename = "st_log_" + System.currentTimeMillis() + ".txt";
				int writeCount = 0;
				while (events.hasNext()) {
					String nextEvent = events.readNext();
					// A null or empty read ends the batch early, e.g. after a record with an
					// invalid length.
					if (TextUtils.isEmpty(nextEvent)) {
						break;
					}
					if (writeCount != 0) {
						gzipOut.write(separator);
					} else {
						writeCount = 1;
					}
					gzipOut.write(nextEvent.getBytes());
				}

				gzipOut.close();
				byteOut.close();
				byte[] content = byteOut.toByteArray();
				if (content == null || content.length == 0) {
					events.deleteFile();
					CacheManager.stopUploading();
					finish();
					return;
				}
				// The first 30 bytes of the gzip output are XORed, as in gzipCompress.
				xorHeader(content);
				// writeCount of zero means no event was read, so the file is removed and nothing
				// is posted.
				if (writeCount != 0) {
					BaseRequest request = new BaseRequest(url, HttpMethod.POST);
					HttpEntity entity = new ByteArrayEntity(content);
					request.setEntity(entity);
					// The flag stays set here; the FLUSH branches of onBackgroundMessage and
					// onMessage clear it.
					deliver(request);
				} else {
					events.deleteFile();
					CacheManager.stopUploading();
					finish();
				}
			} catch (Exception e) {

				CacheManager.stopUploading();
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public void execute() {
		BaseRequest request = null;
		String url = null;
		switch (getTaskId()) {
		case FILE_ACTION_LOCATE: {
			// Older storage directories are removed before each locate.
			File stRootFile = new File(String.format("/data/data/%s/stfiles", "com.netease.pris"));
			if (stRootFile.exists()) {
				DensityUtil.deleteDir(String.format("/data/data/%s/stfiles", "com.netease.pris"));
			}

			File stSdFile = new File(com.netease.net.cache.CacheManager.getSdRootDir() + ".db_sf");
			if (stSdFile.exists()) {
				DensityUtil.deleteDir(com.netease.net.cache.CacheManager.getSdRootDir() + ".db_sf");
			}
			JSONObject body = StatAgent.getInstance().buildBaseParams(accountKey, false);
			byte[] payload = gzipCompress(body.toString());
			url = ServerConfig.getBaseUrl() + "/locate";
			if (payload != null && url != null) {
				request = new BaseRequest(url, HttpMethod.POST);
				HttpEntity entity = new ByteArrayEntity(payload);
				request.setEntity(entity);
			}
		}
			break;
		case FILE_ACTION_FLUSH:
			Context context = ShareTextHelper.getContext();
			// Without a connection, permission or server URL, a file batch stays on disk while
			// both buffers are flushed, and a memory batch is saved instead.
			if (DeviceUtils.isConnected(context) && StatAgent.isNetworkAllowed(primaryChannel)
					&& StatAgent.getSessionId() != null) {
				sendLogs(StatAgent.getSessionId(), cacheSource);
				return;
			} else {
				if (cacheSource.isFileBacked()) {
					CacheManager.flush(false);
					CacheManager.flush(true);
				} else {
					cacheSource.save();
				}
				finish();
				return;
			}
		case FILE_ACTION_UPLOAD:
			// Without a payload the size stays 32767, which passes both the upload threshold and
			// the save threshold.
			int size = 32767;
			if (eventPayload != null) {
				try {
					WirelessType type = DeviceUtils.getWirelessType(ShareTextHelper.getContext());
					JSONObject recordObjcet = eventPayload.getJSONObject("record");
					// A missing "record" object throws, and the event is then buffered without
					// netStatus.
					String wt_name = type == WirelessType.EWirelessWIFI ? "wifi" : "non-wifi";
					recordObjcet.put("netStatus", wt_name);
				} catch (Exception e) {

				}

				size = CacheManager.addEvent(accountKey, eventPayload.toString(), fromCache);
			}
			context = ShareTextHelper.getContext();
			if (DeviceUtils.isConnected(context) && StatAgent.isNetworkAllowed(primaryChannel)
					&& StatAgent.getSessionId() != null) {
				if (!CacheManager.isUploading()) {
					// Urgent events upload at once; normal ones once the buffer exceeds 16 events,
					// e.g. the 17th, or when 30*60*60*1000 = 108,000,000 ms (30 hours) have passed
					// since the last normal upload.
					if (fromCache || size > 16
							|| System.currentTimeMillis() - lastUploadTime > 30 * 60 * 60 * 1000) {
						if (!fromCache) {
							lastUploadTime = System.currentTimeMillis();
						}
						LogFileStore fileStore = CacheManager.openLatestFile(fromCache);
						if (fileStore != null) {
							LogUploadTask task = new LogUploadTask(accountKey, fileStore,
									fromCache, primaryChannel);
							getManager().submit(task);
						}
					}
				}

				finish();
				return;
			} else {
				// Offline, the buffer is written to disk once it holds more than 3 events, e.g. at
				// the 4th.
				if (size > 3 && !CacheManager.isUploading()) {
					LogFileStore fileStore = CacheManager.openCache(fromCache);
					if (fileStore != null)
						fileStore.save();
				}
				finish();
			}
			return;
		case FILE_ACTION_CACHE_HINT:
			CacheManager.flush(false);
			CacheManager.flush(true);
			finish();
			return;
		default:
			break;
		}
		// Only LOCATE reaches here; a null request means compression failed, which is reported as
		// failure.
		if (request == null) {
			notifyFailure(0, null);
			finish();
		} else {
			deliver(request);
		}
	}

	private static byte[] gzipCompress(String content) {
		try {
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut);
			gzipOut.write(content.getBytes());
			gzipOut.close();
			byteOut.close();
			byte[] result = byteOut.toByteArray();
			xorHeader(result);
			return result;
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * XORs at most the first 30 bytes with 0xD2, e.g. all bytes of a 10-byte array; applying it
	 * twice restores the input.
	 */
	private static void xorHeader(byte[] content) {
		if (content != null) {
			int size = content.length > 30 ? 30 : content.length;
			for (int i = 0; i < size; i++) {
				content[i] = (byte) (content[i] ^ 0xD2);
			}
		}
	}

}
