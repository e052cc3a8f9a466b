/*
 * Unpacks a zip of resources into the cache. The zip's mapping.json lists filename and url pairs;
 * each zip entry whose name is mapped is written to the cache record keyed by its url without
 * query string, unless that record is already valid. The mapping text is then stored under
 * targetDir plus "mapping.json", the zip file is deleted and success is reported. An exception, a
 * zip without mapping.json or no cache record for the mapping ends in failure, and the zip is
 * closed in every case.
 */
package com.netease.service.request;

import android.text.TextUtils;

import com.netease.net.cache.CacheRecord;
import com.netease.net.cache.CacheManager;
import com.netease.cache.CacheEntry;
import com.netease.framework.task.Task;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceUnpackTask extends Task {

    /**
     * Prefix of the cache key for the stored mapping, joined directly to "mapping.json", so it
     * must carry its own trailing separator if one is wanted.
     */
    String targetDir;
    String zipPath;

    public ResourceUnpackTask(String targetDir, String zipPath) {
        super(0);

        this.targetDir = targetDir;
        this.zipPath = zipPath;
    }

    @Override
    public void execute() {
        ZipFile zipFile = null;
        try {
            File file = new File(this.zipPath);
            zipFile = new ZipFile(file);

            ZipEntry mappingEntry = zipFile.getEntry("mapping.json");
            if (mappingEntry != null) {
                // The mapping text is decoded with the platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(zipFile.getInputStream(mappingEntry), 8192)));

                char[] cbuf = new char[1024];
                int n = 0;

                StringBuffer sb = new StringBuffer();

                // Reads until read returns -1, holding the whole mapping in memory because it is
                // parsed here and written back to the cache at the end.
                while ((n = reader.read(cbuf)) >= 0) {
                    sb.append(cbuf, 0, n);
                }

                reader.close();

                JSONArray content = new JSONArray(sb.toString());
                Map<String, String> map = new HashMap<String, String>();
                int len = content.length();
                for (int i = 0; i < len; i++) {
                    JSONObject obj = content.optJSONObject(i);
                    String filename = obj.optString("filename");
                    String url = obj.optString("url");
                    if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(url)) {
                        // The query string is cut, so "img/a.png?v=2" is keyed as "img/a.png"; a
                        // '?' at index 0 is kept because mark must be positive.
                        int mark = url.indexOf('?');
                        if (mark > 0) {
                            url = url.substring(0, mark);
                        }

                        // A repeated filename keeps the last url.
                        map.put(filename, url);
                    }
                }

                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry resEntry = entries.nextElement();
                    String resKey = map.get(resEntry.getName());
                    if (!TextUtils.isEmpty(resKey)) {
                        CacheRecord cacheEntry = CacheManager.openCacheRecord(resKey, true);
                        // only entries that are not yet complete in the cache get written
                        if (cacheEntry != null && cacheEntry.getEntry() != null && !cacheEntry.getEntry().isValid()) {
                            OutputStream outputStream = cacheEntry.getEntry().openOutputStream(false);
                            BufferedInputStream iput = new BufferedInputStream(zipFile.getInputStream(resEntry), 8192);
                            byte[] bytes = new byte[4096];
                            int readBytes = 0;
                            try {

                                while (true) {
                                    // The 4096-byte buffer is filled completely before each write;
                                    // for a 5000-byte entry read as 3000, then 1096, the full
                                    // buffer is written, then 904 more are read and written at end
                                    // of stream.
                                    int read = iput.read(bytes, readBytes, 4096 - readBytes);
                                    System.currentTimeMillis();
                                    if (read >= 0) {
                                        if (read != 0) {
                                            readBytes += read;
                                            if (readBytes == 4096) {
                                                outputStream.write(bytes, 0, 4096);
                                                readBytes = 0;
                                            }
                                        }
                                    } else {
                                        if (readBytes > 0) {
                                            outputStream.write(bytes, 0, readBytes);
                                        }

                                        break;
                                    }

                                }
                            } finally {
                                // Both streams close even if a read or write throws; the exception
                                // then reaches the outer handler and this entry is not committed.
                                iput.close();
                                outputStream.close();
                            }

                            if (cacheEntry != null && cacheEntry.getEntry() != null) {
                                cacheEntry.getEntry().commit();
                            }
                        }
                    }
                }

                // Entries are committed one at a time, so if a later entry fails the earlier ones
                // remain in the cache while the task reports failure.
                CacheRecord cacheEntry = CacheManager.openCacheRecord(targetDir + "mapping.json", true);
                if (cacheEntry != null && cacheEntry.getEntry() != null) {
                    CacheEntry cacheWriteEntry = cacheEntry.getEntry();
                    OutputStream outputStream = cacheWriteEntry.openOutputStream(false);
                    outputStream.write(sb.toString().getBytes());
                    outputStream.close();

                    cacheWriteEntry.commit();

                    // The zip is deleted only on this success path.
                    file.delete();

                    notifySuccess(0, null);

                    return;
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception ignored) {
                }
            }
        }

        // Reached after any exception, when mapping.json is absent, or when no cache record opens
        // for the mapping.
        notifyFailure(0, null);

    }

}
