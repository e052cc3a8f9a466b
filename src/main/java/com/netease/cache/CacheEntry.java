package com.netease.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file of a disk cache. Writes go to a ".tmp" file beside it and become visible on commit().
 */
public class CacheEntry {

    private static final String TMP_SUFFIX = ".tmp";

    private String path;
    private OutputStream output;
    private boolean deleteOnRelease;

    public CacheEntry() {
    }

    public CacheEntry(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return path;
    }

    /**
     * The file name, which is the entry's key in its cache.
     */
    public String getName() {
        return path != null ? new File(path).getName() : null;
    }

    public boolean exists() {
        return path != null && new File(path).exists();
    }

    /**
     * Whether the entry holds committed, non-empty content.
     */
    public boolean isValid() {
        return exists() && length() > 0;
    }

    public long length() {
        return path != null ? new File(path).length() : 0;
    }

    public long lastModified() {
        return path != null ? new File(path).lastModified() : 0;
    }

    /**
     * Creates the empty file and its folders.
     */
    public boolean create() {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return f.exists() || f.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public boolean delete() {
        if (path == null) {
            return false;
        }
        new File(path + TMP_SUFFIX).delete();
        return new File(path).delete();
    }

    public InputStream openStream() throws FileNotFoundException {
        return new FileInputStream(path);
    }

    public Bitmap getBitmap() {
        return path != null ? BitmapFactory.decodeFile(path) : null;
    }

    /**
     * Opens the entry for writing. The data goes to a temporary file until commit(). With
     * progress set the stream is unbuffered, so byte counts reach the file as they are written.
     */
    public OutputStream openOutputStream(boolean progress) throws IOException {
        File tmp = new File(path + TMP_SUFFIX);
        File parent = tmp.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        closeOutput();
        OutputStream os = new FileOutputStream(tmp);
        output = progress ? os : new java.io.BufferedOutputStream(os);
        return output;
    }

    private void closeOutput() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
            }
            output = null;
        }
    }

    /**
     * Closes the stream from openOutputStream, if still open, and replaces the entry's file with
     * what was written.
     */
    public boolean commit() {
        closeOutput();
        File tmp = new File(path + TMP_SUFFIX);
        if (!tmp.exists()) {
            return exists();
        }
        File f = new File(path);
        f.delete();
        return tmp.renameTo(f);
    }

    /**
     * Drops an unfinished write, and deletes the entry when scheduleDelete was called.
     */
    public void release() {
        closeOutput();
        if (path != null) {
            new File(path + TMP_SUFFIX).delete();
        }
        if (deleteOnRelease) {
            deleteOnRelease = false;
            delete();
        }
    }

    /**
     * Makes the next release() delete the entry.
     */
    public void scheduleDelete() {
        deleteOnRelease = true;
    }

    /**
     * Copies the entry's content to dst.
     */
    public boolean copyTo(File dst) {
        if (!exists() || dst == null) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(path);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            dst.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Moves this entry's file to target's place.
     */
    public boolean moveTo(CacheEntry target) {
        return target != null && moveTo(new File(target.getFilePath()));
    }

    /**
     * Moves this entry's file to dst.
     */
    public boolean moveTo(File dst) {
        if (dst == null || !exists()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        dst.delete();
        return new File(path).renameTo(dst);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CacheEntry)) {
            return false;
        }
        String other = ((CacheEntry) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }

    @Override
    public String toString() {
        return String.valueOf(path);
    }
}
