/*
 * Orders files by last-modified time, oldest first; equal times compare as 0.
 */
package com.netease.ad.document;

import java.io.File;
import java.util.Comparator;

class FileTimeComparator implements Comparator{

    @Override
    public int compare(Object file1, Object file2) {
        // A raw Comparator, so arguments that are not Files throw ClassCastException.
        return compareModified((File)file1, (File)file2);
    }

    public int compareModified(File file1, File file2) {
        return (file1.lastModified() > file2.lastModified() ? 1 : ((file1.lastModified() == file2.lastModified() ? 0 : -1)));
    }
}
