/*
 * Post-processes a finished download for an ImageLoadTask, choosing the work by the owner's task
 * id. It looks up the cached file by the HTTP request's cache key and, with the owner's url, wraps
 * it in a TaskItem that becomes the task data, or it calls update(1, 0) on failure. Some ids
 * extract a template zip, gunzip a cached file in place, copy an image into the public Pictures
 * folder and register it with the media store, or copy a video file. The default path chooses
 * between the current entry and the cache record's entry, may decode a Bitmap for the owner, and
 * saves the file to the image cache.
 */
package com.netease.service.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore.Images;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.cache.CacheEntry;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.net.cache.CacheManager;
import com.netease.net.cache.CacheRecord;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.template.ArticleTemplate;
import com.netease.pris.template.Template;
import com.netease.zip.ZipExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

class ImageLoadRequest extends DeliveryTask {
	final ImageLoadTask owner;
	/**
	 * True when any ImageLoadTask callback reports isCached(); gates bitmap decoding together with
	 * decodeBitmap.
	 */
	boolean localOnly;
	/**
	 * True when any ImageLoadTask callback has forceNetwork set.
	 */
	boolean decodeBitmap;
	
	public ImageLoadRequest(ImageLoadTask task, CallbackTask callback,
			java.lang.Object data, int type, int serial) {
		super(callback, data, type, serial);
		owner = task;
		if (callback instanceof ImageLoadTask) {
			decodeBitmap = ((ImageLoadTask)callback).forceNetwork;
			localOnly = ((ImageLoadTask)callback).isCached();
		}
		
	}
	
	/**
	 * With several callbacks both flags are ORed, so one ImageLoadTask with forceNetwork enables
	 * decoding for the whole delivery.
	 */
	public ImageLoadRequest(ImageLoadTask task, Vector callbacks, Object data, int type, int serial) {
		super(callbacks, data, type, serial);
		owner = task;
		for (Object to : callbacks) {
			if(to != null && to instanceof ImageLoadTask) {
				decodeBitmap = decodeBitmap || ((ImageLoadTask)to).forceNetwork;
				localOnly = localOnly || ((ImageLoadTask)to).isCached();
			}
		}
	}

	@Override
	public void toText() {
		
		// When the transfer did not succeed, nothing is set and no update is sent.
		if (isSuccess()) {
				
				TaskItem item = new TaskItem();
				String key = null;
			
				switch (owner.getTaskId()) {
				// Id 1001 needs no post-processing, so the delivered data stays as it is.
				case 1001:
				{
					return;
				}
				case 1003:
				{
					key = owner.httpRequest.computeCacheKey();
					String templateDir = null;
					CacheEntry entry = CacheManager.getEntry(key, false);
					if (entry != null) {
						File template = new File(entry.getFilePath());
						templateDir = 
							CacheManager.getTemplateDir() + template.getName();
						templateDir = ZipExtractor.extract(entry, templateDir);	
					}
					
					// A missing entry, or a null result from extract, is reported as failure.
					if (templateDir != null){
						item.url = owner.url;
						item.loader = entry;
						ArticleTemplate.loadTemplateDir(templateDir);
						// The item is delivered only when the loaded templates include one for the
						// owner's url.
						Template template = ArticleTemplate.getTemplate(owner.url);
						if (template != null) {
							setData(item);
						} else {
							setData(null);
							update(1, 0);
						}
					} else {
						setData(null);
						update(1, 0);
					}
					return;
				}
				// These three ids only need the cached entry to exist.
				case 1614: 
				case 1618:
				case 1620:
				{
					key = owner.httpRequest.computeCacheKey();
					CacheEntry videoEntry = CacheManager.getEntry(key, false);
					if (videoEntry == null) {
						update(1, 0);
						return;
					} else {						
						item.url = owner.url;
						item.loader = videoEntry;
						setData(item);
						return;
					}

				}
				case 1628:
				{
					key = owner.httpRequest.computeCacheKey();
					CacheRecord cr = CacheManager.getCacheRecord(key);
					if (cr == null || cr.getEntry() == null) {
						update(1, 0);
					} else {
						// A gzip-encoded entry is inflated into a temp file whose name is the
						// parent path plus the file name plus _tmp; that file is then renamed onto
						// the entry's path, so the path holds plain bytes.
						if ("gzip".equals(cr.getContentEncoding())) {
							CacheEntry tmpFile = cr.getEntry();
							if (tmpFile != null) {
								//文件内容解压缩
		                        GZIPInputStream gzip = null;
		                        FileOutputStream fos = null;
								try {
									File destFile = new File(tmpFile.getFilePath());
									File tmp = new File(destFile.getParent() + destFile.getName() + "_tmp");
									gzip = new GZIPInputStream(tmpFile.openStream());
									fos = new FileOutputStream(tmp);
									byte[] buffer = new byte[1024];
									int n = 0;
									while ((n = gzip.read(buffer)) != -1) {
										fos.write(buffer, 0, n);
									}
									fos.flush();
									destFile.delete();
									tmp.renameTo(destFile);
								} catch (IOException e) {
									e.printStackTrace();
									// On I/O failure the method returns before any data is set;
									// the finally block still closes both streams.
									update(1, 0);
									return;
								} finally {
									if (gzip != null) {
										try {
											gzip.close();
										} catch (IOException e) {
										}
									}
									if (fos != null) {
										try {
											fos.close();
										} catch (IOException e) {
										}
									}
								}
							}
								
							item.url = owner.url;
							item.loader = tmpFile;
							setData(item);
							
						} else {
							CacheEntry entry = CacheManager.getEntry(key, false);
							if (entry == null) {
								update(1, 0);
							} else {
								item.url = owner.url;
								item.loader = entry;
								setData(item);
							}
						}
					}
					return;
				}
				case 1007: {
					key = owner.httpRequest.computeCacheKey();
					CacheEntry entry = CacheManager.getEntry(key, false);
					if (entry == null) {
						update(1, 0);
					} else {
						// Only a valid entry is copied, to the public Pictures directory as the
						// entry name plus .jpg.
						if (entry.isValid()) {
							File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
							if (!pictureDir.exists()) {
								pictureDir.mkdirs();
							}
							String fileName = pictureDir.getPath() + File.separator + entry.getName() + ".jpg";
							File picFile = new File(fileName);
							if (entry.copyTo(picFile)) {
								ContentValues values = new ContentValues();
								values.put(Images.Media.TITLE, entry.getName());
								values.put(Images.ImageColumns.DATE_TAKEN,
										System.currentTimeMillis());
								// The bucket id is the hash code of the full target path string.
								values.put(Images.ImageColumns.BUCKET_ID, 
										fileName.hashCode());
								values.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, 
										entry.getName());
								values.put(Images.Media.MIME_TYPE, "image/jpeg");
								values.put(Images.Media.DESCRIPTION, entry.getName());
								values.put(Images.ImageColumns.DATA, fileName);
								
								ContentResolver cr = ShareTextHelper.getContext().getContentResolver();
								cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
								
								// Here the data becomes the saved file path, a String rather than
								// a TaskItem.
								setData(fileName);
							} else {
								update(1, 0);
							}
						} else {
							update(1, 0);
						}
					}
					
					return;
				}
				case 1008:
				{
					key = owner.httpRequest.computeCacheKey();
					CacheEntry entry = CacheManager.getEntry(key, false);
					if (entry != null) {
						DirectoryUtils.copyFile(
							new File(CacheManager.getVideoDir() + owner.url), 
							new File(entry.getFilePath()));
						item.url = owner.url;
						item.loader = entry;
						setData(item);
					}
					// continues with the generic handling below
				}
				// Also reached by fall-through from 1008, in which case the item's url and loader
				// are set again and setData can run twice.
				default:
				{		
					CacheEntry loader = null;
					item.url = owner.url;
					item.width = owner.imageType;
					key = owner.httpRequest.computeCacheKey();
					CacheEntry entry = CacheManager.getEntry(key, false);
					if (entry == null) {
						update(1, 0);
					} else {
						if (owner.useLocalCache == false) {
							CacheRecord record = CacheManager.getCacheRecord(key);
							// A null record, or one pointing at the same entry, keeps the current
							// entry as the loader.
							if (record == null || entry.equals(record.getEntry())) {
								loader = entry;
							} else {
								//暂用旧文件，用完就删除
								entry.scheduleDelete();
								loader = record.getEntry();
							}
						} else {
							loader = entry;
						}
						item.loader = loader;
						
						// Decoding happens only when decodeBitmap, useLocalCache and localOnly all
						// hold.
						if (decodeBitmap) {
							if (owner.useLocalCache) {
								if (localOnly) {
									InputStream input = null;
			
									try {
										input = loader.openStream();
									} catch (IOException e) {
										e.printStackTrace();
									}
									if (input == null) {
										update(1, 0);
										return;
									} else {
										Bitmap bitmap = null;
										try {
											bitmap = BitmapFactory.decodeStream(input);
										} catch (OutOfMemoryError e) {
											e.printStackTrace();
											if (bitmap != null) {
												bitmap.recycle();
												bitmap = null;
											}
											System.gc();
											update(1, 0);
											return;
										} finally {
											if (input != null) {
												try {
													input.close();
												} catch (IOException e) {
												}		
											}
										}
										item.bitmap = bitmap;
									}
								}
							}
							// The decoded bitmap goes to the owner directly, with its loader,
							// before the item is set as data.
							if (item.bitmap != null) {
								owner.deliverBitmap(item.bitmap, item.loader);
							}
						}
						// With useLocalCache a valid loader file is also saved to the image cache
						// under the same key at owner.cachePath.
						if (owner.useLocalCache) {
							if (item.loader != null) {
								if (item.loader.isValid()) {
								com.netease.image.ImageCache.saveToCache(item.loader.getFilePath(), key, owner.cachePath);
								}
							}
						}
						setData(item);
					}
					break;
				}
				}
				
			} 
	}

}
