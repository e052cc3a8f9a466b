package com.netease.nis.bugrpt.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps reports that could not be sent as files in the log folder until they are.
 */
public class FileLogger {

    private static FileLogger instance;
    private String logDir;

    public static synchronized FileLogger getInstance() {
        if (instance == null) {
            instance = new FileLogger();
        }
        return instance;
    }

    public synchronized void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public synchronized String getLogDir() {
        return logDir;
    }

    /**
     * Saves a report body; returns false when there is no folder or it can't be written.
     */
    public synchronized boolean save(String dir, byte[] report) {
        if (dir == null || dir.length() == 0) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File f = new File(folder, System.currentTimeMillis() + "_" + report.length + ".rpt");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            out.write(report);
            return true;
        } catch (IOException e) {
            f.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The saved reports, oldest first.
     */
    public synchronized File[] list(String dir) {
        File[] files = dir != null ? new File(dir).listFiles() : null;
        if (files == null) {
            return new File[0];
        }
        java.util.Arrays.sort(files);
        return files;
    }
}
