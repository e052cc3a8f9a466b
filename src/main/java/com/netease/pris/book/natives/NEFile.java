package com.netease.pris.book.natives;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A file of a book: a plain file or directory on disk, or an entry inside a zip archive (an .epub
 * or a .prisbookcontainer). An entry's path is the archive path, ':' and the entry name, e.g.
 * "/sdcard/a.epub:OEBPS/ch1.html". Archives are read with java.util.zip; with caching on, an
 * entry's bytes are kept after the first read.
 */
public class NEFile {

    private static final HashMap<String, byte[]> sEntryCache = new HashMap<String, byte[]>();

    private final String mPath;
    /** the archive holding this entry, or null for a plain file */
    private final String mArchivePath;
    /** the entry name inside the archive, or null for a plain file */
    private final String mEntryName;
    private String mPassWord;
    private boolean mCached = true;

    private NEFile(String path, String archivePath, String entryName) {
        mPath = path;
        mArchivePath = archivePath;
        mEntryName = entryName;
    }

    /**
     * Creates the file for a path. A ':' after which a part follows, whose front names an existing
     * plain file, makes the rest an entry of that archive.
     */
    public static NEFile createFileByPath(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf(':');
        while (index > 0) {
            String archive = path.substring(0, index);
            if (new File(archive).isFile()) {
                return new NEFile(path, archive, trimEntry(path.substring(index + 1)));
            }
            index = path.lastIndexOf(':', index - 1);
        }
        return new NEFile(path, null, null);
    }

    /**
     * Creates the file named name under parent: an entry when parent is an archive or an entry,
     * a child file when parent is a directory.
     */
    public static NEFile createFile(NEFile parent, String name) {
        NEFile file;
        if (parent.mArchivePath != null) {
            String dir = parent.mEntryName;
            int slash = dir.lastIndexOf('/');
            String entry = (slash >= 0 ? dir.substring(0, slash + 1) : "") + trimEntry(name);
            file = new NEFile(parent.mArchivePath + ":" + entry, parent.mArchivePath, entry);
        } else if (new File(parent.mPath).isDirectory()) {
            file = new NEFile(new File(parent.mPath, name).getPath(), null, null);
        } else {
            String entry = trimEntry(name);
            file = new NEFile(parent.mPath + ":" + entry, parent.mPath, entry);
        }
        file.mPassWord = parent.mPassWord;
        file.mCached = parent.mCached;
        return file;
    }

    private static String trimEntry(String name) {
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        return name;
    }

    public void setPassWord(String passWord) {
        mPassWord = passWord;
    }

    public String getPassWord() {
        return mPassWord;
    }

    public void setCached(boolean cached) {
        mCached = cached;
    }

    public boolean isEntry() {
        return mArchivePath != null;
    }

    public String getPath() {
        return mPath;
    }

    /** The entry name for an entry, the whole path for a plain file. */
    public String getLongName() {
        return mArchivePath != null ? mEntryName : mPath;
    }

    /** The last part of the name, after its last '/' or ':'. */
    public String getShortName() {
        String name = getLongName();
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf(':'));
        return name.substring(index + 1);
    }

    public boolean exists() {
        if (mArchivePath == null) {
            return new File(mPath).exists();
        }
        if (mCached && sEntryCache.containsKey(mPath)) {
            return true;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(mArchivePath);
            return zip.getEntry(mEntryName) != null;
        } catch (IOException e) {
            return false;
        } finally {
            close(zip);
        }
    }

    public long size() {
        if (mArchivePath == null) {
            return new File(mPath).length();
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(mArchivePath);
            ZipEntry entry = zip.getEntry(mEntryName);
            return entry != null ? entry.getSize() : 0;
        } catch (IOException e) {
            return 0;
        } finally {
            close(zip);
        }
    }

    /**
     * The files inside: the entries of an archive (directories left out), or the files of a
     * directory. A plain file that is no archive has none.
     */
    public List<NEFile> children() {
        List<NEFile> list = new ArrayList<NEFile>();
        if (mArchivePath == null) {
            File file = new File(mPath);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        NEFile child = new NEFile(f.getPath(), null, null);
                        child.mPassWord = mPassWord;
                        child.mCached = mCached;
                        list.add(child);
                    }
                }
                return list;
            }
            ZipFile zip = null;
            try {
                zip = new ZipFile(mPath);
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory()) {
                        NEFile child = new NEFile(mPath + ":" + entry.getName(), mPath, entry.getName());
                        child.mPassWord = mPassWord;
                        child.mCached = mCached;
                        list.add(child);
                    }
                }
            } catch (IOException e) {
                // not an archive
            } finally {
                close(zip);
            }
        }
        return list;
    }

    public InputStream getInputStream() throws IOException {
        if (mArchivePath == null) {
            return new FileInputStream(mPath);
        }
        byte[] data;
        synchronized (sEntryCache) {
            data = mCached ? sEntryCache.get(mPath) : null;
        }
        if (data == null) {
            ZipFile zip = new ZipFile(mArchivePath);
            try {
                ZipEntry entry = zip.getEntry(mEntryName);
                if (entry == null) {
                    throw new IOException("no entry " + mEntryName + " in " + mArchivePath);
                }
                InputStream in = zip.getInputStream(entry);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                }
                in.close();
                data = out.toByteArray();
            } finally {
                close(zip);
            }
            if (mCached) {
                synchronized (sEntryCache) {
                    sEntryCache.put(mPath, data);
                }
            }
        }
        return new ByteArrayInputStream(data);
    }

    /** Drops the cached entries of the archive at archivePath. */
    public static void release(String archivePath) {
        synchronized (sEntryCache) {
            java.util.Iterator<String> keys = sEntryCache.keySet().iterator();
            while (keys.hasNext()) {
                if (keys.next().startsWith(archivePath + ":")) {
                    keys.remove();
                }
            }
        }
    }

    private static void close(ZipFile zip) {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    @Override
    public String toString() {
        return mPath;
    }
}
