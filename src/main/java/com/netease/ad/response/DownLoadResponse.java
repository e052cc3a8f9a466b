package com.netease.ad.response;

import java.io.File;

/**
 * Answer of a download: the saved file.
 */
public class DownLoadResponse extends AdResponse {

    public File file;

    public DownLoadResponse(int result, File file) {
        super(result);
        this.file = file;
    }
}
