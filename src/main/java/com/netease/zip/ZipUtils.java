/*
 * Extracts each zip entry in stream order beneath a target folder, creating folders as needed and
 * rejecting any entry whose resolved path escapes the target.
 */
package com.netease.zip;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives.
 */
public class ZipUtils {

    /**
     * Unpacks zip into dir, creating folders as needed. An entry that would land outside dir
     * fails the whole unpack.
     */
    public static void unzip(File zip, File dir) throws IOException {
        // The trailing separator makes the prefix test exact. For target /data/app, an entry
        // resolving to /data/app2/f, or to /data/app itself, does not pass.
        String rootPath = dir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    // Files extracted before the rejected entry stay on disk.
                    throw new IOException("zip entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int n;
                    // ZipInputStream.read stops at the end of the current entry, so each file gets
                    // only its own bytes.
                    while ((n = zis.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
