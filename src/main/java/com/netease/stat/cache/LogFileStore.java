/*
 * Wraps a batch of events that is either held in memory or stored in one encrypted file in the
 * ".db_sf2" directory. Reading goes through hasNext then readNext: a memory batch iterates its
 * collection, while a file batch is read as records of a 4-byte length followed by bytes decrypted
 * with PDEEngine. save writes a memory batch into the newest file while it is under 32768 bytes,
 * otherwise into a new file named by the current time, pruning the directory on the way. hasNext
 * must precede readNext, because hasNext creates the iterator or opens the stream that readNext
 * uses.
 */
package com.netease.stat.cache;

import android.content.Context;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.image.ScreenUtils;
import com.netease.util.PDEEngine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

/** 日志文件封装 */
public class LogFileStore {

	private DataInputStream input;
	private Iterator<String> iterator;
	private Collection<String> pendingEvents;
	/**
	 * Set only by the File constructor; memory batches leave it null.
	 */
	String path;

	/** 创建新的事件列表，事件尚未存储到文件 */
	public LogFileStore(Collection<String> events) {
		pendingEvents = events;
	}
	/** 指向已有的文件 */
	private boolean fileBacked;

	public boolean isFileBacked() {
		return fileBacked;
	}

	public LogFileStore(File file) {
		fileBacked = true;
		path = file.getPath();
	}

	/**
	 * Only file-backed batches own a file; memory batches have nothing on disk to delete.
	 */
	public void deleteFile() {
		if (isFileBacked() && !TextUtils.isEmpty(path)) {
			new File(path).delete();
		}
	}

	public boolean hasNext() {
		boolean hasNext = false;
		if (pendingEvents != null) {
			if (iterator == null) {
				iterator = pendingEvents.iterator();
			}
			hasNext = iterator.hasNext();
		} else if (path != null) {
			// The stream is opened once and kept; if opening fails, input stays null and hasNext
			// reports false.
			if (input == null) {
				try {
					input = new DataInputStream(new BufferedInputStream(new FileInputStream(path),
							8192));
				} catch (Exception e) {
				}
			}
			if (input != null) {
				try {
					// available() greater than zero serves as the end-of-data test.
					hasNext = input.available() > 0;
				} catch (IOException e) {
				}
			}
		}
		return hasNext;
	}

	public String readNext() {
		String event = null;
		// The source is chosen by whatever hasNext created; before hasNext both are null and the
		// result is null.
		if (iterator != null) {
			event = iterator.next();
		} else if (input != null) {
			try {
				int len = input.readInt();
				// Lengths outside 1..32767 return null without reading the body; sendLogs treats
				// null as end of batch.
				if (len > 0 && len < 32768) {
					byte[] buf = new byte[len];
					int count = 0;
					// read may return fewer bytes than asked, so it loops; on early end of stream
					// the partly filled buffer is still decrypted.
					do {
						int rd = input.read(buf, count, len - count);
						if (rd < 0) {
							break;
						}
						count += rd;
					} while (count != len);
					event = new String(PDEEngine.PDecrypt(ShareTextHelper.getContext(), buf));
				}
			} catch (Exception e) {
			}
		}
		return event;
	}

	/** 存储事件到文件 */
	public void save() {
		// File-backed batches are already on disk, so saving them again would duplicate their
		// events.
		if (!isFileBacked()) {
			writeEvents(pendingEvents);
		}
	}

	public void writeEvents(Collection<String> events) {
		if (events != null && events.size() > 0) {
			OutputStream out = openOutputStream();
			if (out == null) {
				return;
			}
			DataOutputStream dataOut = new DataOutputStream(out);
			Context context = ShareTextHelper.getContext();
			for (String event : events) {
				try {
					if (event != null) {
						// Each event is encrypted separately so its record carries its own length;
						// a null ciphertext is skipped.
						byte[] cipher = PDEEngine.PEncrypt(context, event.getBytes());
						if (cipher != null) {
							dataOut.writeInt(cipher.length);
							dataOut.write(cipher);
						}
					}
				} catch (IOException e) {

				}
			}
			try {
				// Closing flushes the buffered stream; without it appended records could be lost.
				dataOut.close();
			} catch (IOException e) {
			}
		}
	}

	/** 查找可写的文件 */
	private OutputStream openOutputStream() {
		// When external storage is not mounted, null is returned and nothing is written.
		if (ScreenUtils.isExternalStorageMounted()) {
			File sdFile = new File(com.netease.net.cache.CacheManager.getRootDir(), ".db_sf2");
			if (!sdFile.exists()) {
				sdFile.mkdirs();
			}
			String[] files = sdFile.list();
			long minVal = Long.MAX_VALUE;
			long maxVal = -1;
			if (files != null) {
				for (String file : files) {
					// Unlike openLatestFile, entries with a bad name are deleted here;
					// dot-prefixed entries are kept.
					if (!file.startsWith(".")) {
						if (file.length() > ".stfile".length()) {
							try {
								long val = Long.parseLong(file.substring(0, file.length() -
										".stfile".length()));
								if (val > maxVal) {
									maxVal = val;
								}
								if (val < minVal) {
									minVal = val;
								}
							} catch (NumberFormatException e) {
								new File(sdFile, file).delete();
							}
						} else {
							new File(sdFile, file).delete();
						}
					}
				}
				// Above 12 entries, e.g. 13, only the oldest file is deleted per call; the count
				// includes dot entries and ones deleted just above.
				if (files.length > 12 && minVal < Long.MAX_VALUE) {
					new File(sdFile, minVal + ".stfile").delete();
				}
			}

			try {
				// The newest file is appended to while under 32768 bytes, e.g. at 20000 bytes; at
				// 40000 bytes a new file named by the current milliseconds is started.
				if (maxVal > 0) {
					File maxFile = new File(sdFile, maxVal + ".stfile");
					if (maxFile.exists()) {
						if (maxFile.length() < 32768L) {
							return new BufferedOutputStream(new FileOutputStream(maxFile, true));
						}
					}
				}
				long curFileIndex = System.currentTimeMillis();
				File curFile = new File(sdFile, curFileIndex + ".stfile");

				return new BufferedOutputStream(new FileOutputStream(curFile, true));
			} catch (Exception e) {

			}
		}

		return null;

	}
}
