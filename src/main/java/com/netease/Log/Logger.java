/*
 * Keeps a log on top of logcat. Warnings, errors, stack traces and infoToFile lines also go
 * through write, which adds a timestamped line to pris.log in the folder from getLogPath. Two
 * static fields are shared: logPath, which init sets and getLogPath fills with defaults if it is
 * unset, and one BufferedWriter that write opens on first use and closeWriter drops. All methods
 * that use the writer are synchronized on the class. hasFile flushes the writer before zipping, so
 * the zip holds every line written so far.
 */
package com.netease.Log;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * App log: every call goes to logcat; warnings, errors and {@link #infoToFile} lines are also appended to
 * a log file in the log folder, which {@link #hasFile} packs into a zip for upload.
 */
public final class Logger {

    private static final String LOG_FILE = "pris.log";
    private static String logPath;
    /**
     * Opened in append mode on the first write. Lines can wait in its buffer until flush, hasFile
     * or closeWriter pushes them to disk.
     */
    private static BufferedWriter fileWriter;
    /**
     * Used only inside the synchronized write, so this SimpleDateFormat, which is not thread-safe,
     * is used by one thread at a time.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private Logger() {
    }

    /**
     * Sets the log folder to &lt;external storage&gt;/packageName+suffix/log/.
     */
    public static synchronized void init(String packageName, String suffix) {
        // Closing the open writer makes the next write open pris.log in the new folder. Without
        // this, lines would keep going to the old file.
        closeWriter();
        File root = Environment.getExternalStorageDirectory();
        // A null suffix counts as empty. For example, ("com.app", "_t") gives <external
        // storage>/com.app_t/log/.
        String dir = packageName + (suffix != null ? suffix : "");
        logPath = new File(new File(root, dir), "log").getAbsolutePath() + File.separator;
    }

    /**
     * The log folder, ending with a separator.
     */
    public static synchronized String getLogPath() {
        // Without an earlier init, the folder defaults to <external storage>/netease/log/.
        if (logPath == null) {
            init("netease", "");
        }
        return logPath;
    }

    public static File getFile(String name) {
        return new File(getLogPath(), name);
    }

    /**
     * Packs the log file into the named zip in the log folder and tells whether the zip is there.
     */
    public static synchronized boolean hasFile(String zipName) {
        // Buffered lines must reach the file before it is read, or they would be missing from the
        // zip.
        flush();
        File log = getFile(LOG_FILE);
        File zip = getFile(zipName);
        // With no log file, no zip is written, and the result only reports whether a zip from an
        // earlier call is still there.
        if (log.exists()) {
            ZipOutputStream zos = null;
            InputStream in = null;
            try {
                zos = new ZipOutputStream(new FileOutputStream(zip));
                zos.putNextEntry(new ZipEntry(LOG_FILE));
                in = new FileInputStream(log);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    zos.write(buf, 0, n);
                }
                zos.closeEntry();
            } catch (IOException e) {
                // The partly written zip is removed so that the exists check below does not report
                // a broken archive.
                zip.delete();
            } finally {
                try {
                    if (in != null) in.close();
                    if (zos != null) zos.close();
                } catch (IOException e) {
                }
            }
        }
        return zip.exists();
    }

    /**
     * Same as hasFile, so calling it also writes the zip again from the current log.
     */
    public static boolean fileExists(String zipName) {
        return hasFile(zipName);
    }

    public static synchronized void flush() {
        if (fileWriter != null) {
            try {
                fileWriter.flush();
            } catch (IOException e) {
                // A writer that fails to flush is dropped. The next write opens the file again.
                closeWriter();
            }
        }
    }

    // ------------------------------------------------------------------ logcat

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches logcat.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        // Only warnings, errors, exceptions and infoToFile reach the file. The debug, verbose and
        // info methods above only go to logcat.
        write("W", tag, msg);
    }

    public static void warning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * Logs the full stack trace through logException under the tag "Exception", not t's message
     * alone.
     */
    public static void error(Throwable t) {
        logException(t);
    }

    /**
     * Logs to logcat and to the log file.
     */
    public static void infoToFile(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void logException(Throwable t) {
        // A null throwable writes nothing anywhere.
        if (t == null) {
            return;
        }
        // The trace goes into the file as one entry. Its line breaks are kept, so only the first
        // line carries the time and level prefix.
        String trace = Log.getStackTraceString(t);
        Log.e("Exception", trace);
        write("E", "Exception", trace);
    }

    public static void exception(Throwable t) {
        logException(t);
    }

    public static void printException(Throwable t) {
        logException(t);
    }

    // ------------------------------------------------------------------ file

    private static synchronized void write(String level, String tag, String msg) {
        try {
            if (fileWriter == null) {
                File dir = new File(getLogPath());
                // If the folder is missing and cannot be created, the line is dropped without
                // notice, and the next call tries again.
                if (!dir.exists() && !dir.mkdirs()) {
                    return;
                }
                fileWriter = new BufferedWriter(new FileWriter(new File(dir, LOG_FILE), true));
            }
            // Each entry reads "<MM-dd HH:mm:ss.SSS> <level>/<tag>: <msg>", for example "<time>
            // W/Net: timeout". A null msg is written as "null".
            fileWriter.write(TIME_FORMAT.format(new Date()) + " " + level + "/" + tag + ": " + msg);
            fileWriter.newLine();
        } catch (IOException e) {
            // On a failed write this line is lost and the writer is dropped, so the next call
            // reopens the file.
            closeWriter();
        }
    }

    /**
     * Not synchronized itself. It is called from init, flush and write, which already hold the
     * class lock.
     */
    private static void closeWriter() {
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (IOException e) {
            }
            // Cleared even when close throws, so write always opens a new writer afterwards.
            fileWriter = null;
        }
    }
}
