/*
 * Buffers statistics events in memory per account, in one map for normal events and one for urgent
 * events, and turns a map's contents into a LogFileStore for saving or uploading. addEvent appends
 * under a lock on the chosen map. drainToFile empties that map under the same lock and builds one
 * JSON string per account by splicing its events array into the base parameters object.
 * openLatestFile prefers the oldest numbered file on disk and drains memory only when none
 * qualifies. While the shared upload flag is set, openCache and openLatestFile return null, so
 * neither memory nor disk is drained mid-transfer.
 */
package com.netease.stat.cache;

import com.netease.stat.StatAccount;
import com.netease.stat.StatAgent;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/** 日志缓存管理器 */
public class CacheManager {

	/**
	 * Keyed by account; each list holds already-serialized event JSON strings and is guarded by
	 * synchronizing on the map itself, not on the list.
	 */
	private static Map<StatAccount, List<String>> normalEvents = new HashMap<StatAccount, List<String>>();
	private static Map<StatAccount, List<String>> urgentEvents = new HashMap<StatAccount, List<String>>();
	/**
	 * Set by the upload task before sending and cleared on each completion path; read before every
	 * drain.
	 */
	private static AtomicBoolean uploadInProgress = new AtomicBoolean(false);

	/**
	 * Writes one priority's buffer to disk; does nothing while uploading or when the buffer is
	 * empty, because openCache then returns null.
	 */
	public static void flush(boolean urgent) {
		LogFileStore logFile = openCache(urgent);
		if (logFile != null) {
			logFile.save();
		}
	}

	public static boolean isUploading() {
		return uploadInProgress.get();
	}

	public static void startUploading() {
		uploadInProgress.set(true);
	}

	public static void stopUploading() {
		uploadInProgress.set(false);
	}

	/**
	 * 导出缓存事件列表, 转化为默认格式
	 * 正在上传时，返回NULL
	 */
	public static LogFileStore openCache(boolean urgent) {
		if (!isUploading()) {
			return drainToFile(urgent);
		}
		return null;
	}

	public static LogFileStore openLatestFile(boolean urgent) {
		LogFileStore file = null;
		if (!isUploading()) {
			// Same directory LogFileStore writes to, so files saved there are found here.
			File sdFile = new File(com.netease.net.cache.CacheManager.getRootDir(), ".db_sf2");
			if (sdFile.exists()) {
				String[] files = sdFile.list();
				long minVal = Long.MAX_VALUE;
				boolean found = false;
				if (files != null) {
					// Names look like "<number>.stfile", e.g. "123.stfile" yields 123; names
					// starting with a dot, too short, or with a non-numeric stem are skipped, and
					// the smallest number wins.
					for (String filename : files) {
						if (!filename.startsWith(".")) {
							if (filename.length() > ".stfile".length()) {
								try {
									long val = Long.parseLong(filename.substring(0, filename
											.length() - ".stfile".length()));
									if (val < minVal) {
										minVal = val;
										found = true;
									}
								} catch (NumberFormatException e) {

								}
							}
						}
					}

					if (found) {
						file = new LogFileStore(new File(sdFile, minVal + ".stfile"));
					}
				}
			}

			// Memory is drained only when no numbered file was found, so older disk batches go out
			// before newer buffered ones.
			if (file == null) {
				file = drainToFile(urgent);
			}
		}
		return file;
	}

	/**
	 * Returns the list size so the caller can decide whether to upload; a null event still creates
	 * the list and just reports its current size.
	 */
	public static int addEvent(StatAccount account, String event, boolean urgent) {
		Map<StatAccount, List<String>> source = urgent ? urgentEvents : normalEvents;
		synchronized (source) {
			List<String> events = source.get(account);
			if (events == null) {
				events = new LinkedList<String>();
				source.put(account, events);
			}
			if (event != null) {
				events.add(event);
			}
			return events.size();
		}
	}

	/** 清空缓存转化为文件 */
	public static LogFileStore drainToFile(boolean urgent) {
		Map<StatAccount, List<String>> source = urgent ? urgentEvents : normalEvents;
		Map<StatAccount, List<String>> newSource;
		// Copy and clear happen inside the lock, so events added afterwards land in the emptied
		// map and are neither lost nor sent twice.
		synchronized (source) {
			newSource = new HashMap<StatAccount, List<String>>();
			newSource.putAll(source);
			source.clear();
		}

		if (newSource.size() > 0) {
			List<String> printedEvents = new LinkedList<String>();
			for (Map.Entry<StatAccount, List<String>> item : newSource.entrySet()) {
				List<String> events = item.getValue();

				// Lists left empty, e.g. by addEvent with a null event, produce no payload.
				if (events != null && events.size() > 0) {
					printedEvents.add(buildPayload(StatAgent.getInstance().buildBaseParams(null,
							urgent), item.getKey(), events));
				}
			}
			// Returns null when every list was empty, which callers treat as nothing to save or
			// send.
			if (printedEvents.size() > 0) {
				return new LogFileStore(printedEvents);
			}
		}

		return null;
	}

	/**
	 * Backslashes are escaped first so the backslashes added by the later replacements are not
	 * doubled.
	 */
	private static String escapeJson(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
				.replace("\n", "\\n").replace("\t", "\\t").replace("\b", "\\b").replace("\r",
						"\\r").replace("\f", "\\f");
	}

	private static String buildPayload(JSONObject baseParams, StatAccount accountKey,
			List<String> events) {
		StringBuilder request = new StringBuilder();
		String payload = baseParams.toString();
		// The base object's closing brace is cut and fields appended, e.g. {"a":1} becomes
		// {"a":1,"firstEventAccount":"x",...,"events":[e1,e2]}; with no brace, or one at index 0,
		// the base string is returned unchanged.
		int endIndex = payload.lastIndexOf('}');
		if (events != null && endIndex > 0) {
			request.append(payload.substring(0, endIndex)).append(',');

			if (accountKey != null) {
				request.append('\"').append("firstEventAccount").append("\":").append('\"').append(
						escapeJson(accountKey.getAccount())).append("\",");
				if (accountKey.getUserId() != null) {
					request.append('\"').append("firstUserId").append("\":").append('\"')
							.append(escapeJson(accountKey.getUserId())).append("\",");
				}
				// Account type is appended unquoted, as a bare value.
				request.append('\"').append("firstAccountType").append("\":").append(
						accountKey.getAccountType()).append(",");
			}

			request.append('\"').append("events").append('\"');
			request.append(":[");
			// Events are inserted raw, so each must already be valid JSON.
			for (String event : events) {
				request.append(event).append(',');
			}
			if (events.size() > 0) {
				// Removes the trailing comma; an empty list leaves "events":[].
				request.deleteCharAt(request.length() - 1);
			}
			request.append(']').append('}');
			payload = request.toString();
		}
		return payload;
	}
}
