/*
 * Retrofit converter that streams a response body into a new file in the cache directory and
 * returns that File.
 */
package com.netease.library.service.file;

import com.netease.net.cache.CacheManager;
import com.netease.util.StreamUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class FileConverter implements Converter<ResponseBody, File> {

    public FileConverter() {
    }

    @Override
    public File convert(ResponseBody value) throws IOException {
        return saveToFile(value);
    }

    /**
     * Names the file with the current time in milliseconds plus .tmp under
     * CacheManager.getCacheDir(). The body is closed in finally whether writing succeeds or
     * throws.
     */
    public File saveToFile(ResponseBody responseBody) throws IOException {
        try {
            StringBuilder filename = new StringBuilder(20);
            String time = String.valueOf(System.currentTimeMillis());
            filename.append(CacheManager.getCacheDir()).append(File.separator).append(time).append(".tmp");
            File result = new File(filename.toString());
            StreamUtils.writeToFile(responseBody.byteStream(), result);
            return result;
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
    }
}
