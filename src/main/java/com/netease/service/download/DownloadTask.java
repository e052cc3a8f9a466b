package com.netease.service.download;

import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ErrorElement;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookChapter;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.service.task.ProtocolRequest;
import com.netease.streamstats.ByteCountListener;
import com.netease.xml.AtomElement;
import com.netease.zip.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads a book (or some of its chapters) for reading offline. It first asks the server for
 * the download address(es) of the book or of its sections, then fetches each file over the app's
 * HTTP layer and writes it to the book's path (Subscribe.getBookPath(); chapters go into that
 * directory). Progress goes to the ProcessListeners as "bookId|percent|chapterId|catalogOnly"
 * (status 1); the end is reported to them (7 success, 2 failure) and to the task callback, whose
 * success data is the book's Subscribe. Task ids: 1615 download, 1616 update, 1618 download with
 * a caller object, 1632 removal of the downloaded files.
 */
public class DownloadTask extends ProtocolRequest implements ByteCountListener {

    private static final Pattern URL_ELEMENT = Pattern.compile("<url>\\s*(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?\\s*</url>", Pattern.DOTALL);

    final List<ProcessListener> listeners;
    final String account;
    final String token;
    public Subscribe subscribe;
    public List<BookKeyInfo> books;
    List<BookChapter> chapters;
    BookKeyInfo book;
    boolean fromNow;
    String name;
    Object payload;
    int startIndex;
    /** True while the file bodies are fetched, false while the addresses are asked for. */
    boolean fetchingFiles;
    LinkedList<String> pendingUrls = new LinkedList<String>();
    LinkedList<String> pendingBooks = new LinkedList<String>();
    public String currentBookId;
    String currentUrl;
    public String currentChapterId;
    long totalBytes;
    long doneBytes;
    int lastPercent = -1;
    /** True when only the catalogue is fetched; sent as the last part of each progress report. */
    public boolean catalogOnly;

    DownloadTask(int taskId, List<ProcessListener> listeners, String account, String token) {
        super(taskId);
        this.listeners = listeners;
        this.account = account;
        this.token = token;
        setListener((ByteCountListener) this);
    }

    public static DownloadTask create(List<ProcessListener> listeners, String account, String token, AtomEntry entry) {
        DownloadTask task = new DownloadTask(1615, listeners, account, token);
        task.subscribe = new Subscribe(entry);
        return task;
    }

    public static DownloadTask create(List<ProcessListener> listeners, String account, String token, Subscribe subscribe) {
        DownloadTask task = new DownloadTask(1615, listeners, account, token);
        task.subscribe = subscribe;
        return task;
    }

    public static DownloadTask create(List<ProcessListener> listeners, String account, String token,
            List<BookKeyInfo> books, Subscribe subscribe, boolean fromNow) {
        DownloadTask task = new DownloadTask(1615, listeners, account, token);
        task.books = books;
        task.subscribe = subscribe;
        task.fromNow = fromNow;
        return task;
    }

    public static DownloadTask create(List<ProcessListener> listeners, String account, String token,
            List<BookChapter> chapters, BookKeyInfo book, Subscribe subscribe) {
        DownloadTask task = new DownloadTask(1615, listeners, account, token);
        task.chapters = chapters;
        task.book = book;
        task.subscribe = subscribe;
        return task;
    }

    public static DownloadTask create(List<ProcessListener> listeners, String account, String token, Subscribe subscribe, String name) {
        DownloadTask task = new DownloadTask(1615, listeners, account, token);
        task.subscribe = subscribe;
        task.name = name;
        return task;
    }

    public static DownloadTask create(List<ProcessListener> listeners, String account, String token, Object payload, Subscribe subscribe) {
        DownloadTask task = new DownloadTask(1618, listeners, account, token);
        task.payload = payload;
        task.subscribe = subscribe;
        return task;
    }

    public static DownloadTask createUpdate(List<ProcessListener> listeners, String account, String token, Subscribe subscribe) {
        DownloadTask task = new DownloadTask(1616, listeners, account, token);
        task.subscribe = subscribe;
        return task;
    }

    public static DownloadTask createUpdate(List<ProcessListener> listeners, String account, String token, AtomEntry entry) {
        return create(listeners, account, token, entry);
    }

    public static DownloadTask createOffline(List<ProcessListener> listeners, String account, String token, Subscribe subscribe) {
        return create(listeners, account, token, subscribe);
    }

    public static DownloadTask createOfflineUpdate(List<ProcessListener> listeners, String account, String token, Subscribe subscribe) {
        return createUpdate(listeners, account, token, subscribe);
    }

    public static DownloadTask createOfflineDelete(List<ProcessListener> listeners, String account, String token, Subscribe subscribe) {
        DownloadTask task = new DownloadTask(1632, listeners, account, token);
        task.subscribe = subscribe;
        return task;
    }

    /** The first chapter of the list to fetch. */
    public void setStartIndex(int index) {
        this.startIndex = index;
    }

    @Override
    public void execute() {
        if (getTaskId() == 1632) {
            deleteFiles(new File(subscribe.getBookPath()));
            notifyListeners(7, subscribe.getId());
            notifySuccess(0, subscribe);
            finish();
            return;
        }
        if (chapters != null) {
            currentBookId = book.bookId;
            ArrayList<String> sectionIds = new ArrayList<String>();
            for (int i = Math.max(startIndex, 0); i < chapters.size(); i++) {
                BookChapter chapter = chapters.get(i);
                if (chapter != null) {
                    sectionIds.add(chapter.sectionId);
                }
            }
            sendRequest(ProtocolRequestFactory.createDownloadAddressRequest(book.bookId, sectionIds, null));
            return;
        }
        if (books != null) {
            for (BookKeyInfo info : books) {
                pendingBooks.add(info.bookId);
            }
        } else {
            pendingBooks.add(subscribe.getId());
        }
        requestNextAddress();
    }

    private void requestNextAddress() {
        fetchingFiles = false;
        currentBookId = pendingBooks.poll();
        if (currentBookId == null) {
            notifyListeners(7, subscribe.getId());
            notifySuccess(0, subscribe);
            finish();
            return;
        }
        sendRequest(new PrisRequest(ProtocolRequestFactory.buildDownloadUrl(currentBookId, token)));
    }

    private void fetchNextFile() {
        String url = pendingUrls.poll();
        if (url == null) {
            requestNextAddress();
            return;
        }
        fetchingFiles = true;
        currentUrl = url;
        totalBytes = 0;
        doneBytes = 0;
        BaseRequest request = ProtocolRequestFactory.createEpubDownloadRequest(url, null, token);
        sendRequest(request);
    }

    /** Where the next file goes: the book file itself, or a chapter file in the book's directory. */
    String targetPath(String url) {
        String path = subscribe.getBookPath();
        if (chapters == null) {
            return path;
        }
        String file = url.substring(url.lastIndexOf('/') + 1);
        int query = file.indexOf('?');
        return new File(path, query > 0 ? file.substring(0, query) : file).getPath();
    }

    @Override
    public DeliveryTask createDelivery(Object data, int mode, int what) {
        if (fetchingFiles) {
            return new FileDelivery(this, data, mode, what, targetPath(currentUrl));
        }
        return new DeliveryTask(this, data, mode, what);
    }

    @Override
    protected void onBackgroundMessage(int statusCode, Object data) {
        if (isCancelled()) {
            return;
        }
        if (!fetchingFiles) {
            Matcher m = URL_ELEMENT.matcher(data instanceof String ? (String) data : "");
            while (m.find()) {
                pendingUrls.add(m.group(1).trim());
            }
            if (pendingUrls.isEmpty()) {
                onMessage(statusCode, null);
                return;
            }
            fetchNextFile();
        } else if (data instanceof File) {
            fetchNextFile();
        } else {
            onMessage(0, null);
        }
    }

    @Override
    protected void onMessage(int statusCode, Object data) {
        notifyListeners(2, subscribe != null ? subscribe.getId() : currentBookId);
        super.onMessage(statusCode, data);
        finish();
    }

    void notifyListeners(int status, Object data) {
        if (listeners != null) {
            for (ProcessListener listener : new ArrayList<ProcessListener>(listeners)) {
                listener.onStatusChanged(status, data);
            }
        }
    }

    @Override
    public void onTransferSummary(byte type, long totalSize, long totalTime) {
        totalBytes = totalSize;
    }

    @Override
    public void onTransfer(byte type, int size) {
        doneBytes += size;
        if (fetchingFiles && totalBytes > 0) {
            int percent = (int) (doneBytes * 100 / totalBytes);
            if (percent != lastPercent) {
                lastPercent = percent;
                notifyListeners(1, currentBookId + "|" + percent + "|" + (currentChapterId != null ? currentChapterId : "") + "|false");
            }
        }
    }

    /** Reports a percentage of the current book to the listeners (status 1). */
    public void sendProgress(int percent) {
        notifyListeners(1, currentBookId + "|" + percent + "|" + (currentChapterId != null ? currentChapterId : "") + "|" + catalogOnly);
    }

    /** The server's pris:error node as an ErrorElement (id, reason, desc). */
    public ErrorElement parseErrorElement(AtomElement node) {
        ErrorElement error = new ErrorElement();
        List<AtomElement> children = node.getChildren();
        if (children != null) {
            for (AtomElement child : children) {
                error.createChild(child.getName(), child.getText());
            }
        }
        return error;
    }

    /** Unpacks the downloaded book file into the book's hash directory, unless that is there already. */
    public void unpackBook() throws java.io.IOException {
        File dir = new File(CacheManager.getBookHashDir(currentBookId));
        if (!dir.exists()) {
            ZipUtils.unzip(new File(subscribe.getBookPath()), dir);
        }
    }

    private static void deleteFiles(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }

    /**
     * Writes the fetched body to its target file on the pool thread; the data handed on is the
     * written File, or null when writing failed.
     */
    static class FileDelivery extends DeliveryTask {
        final String target;

        FileDelivery(DownloadTask task, Object data, int mode, int what, String target) {
            super(task, data, mode, what);
            this.target = target;
        }

        @Override
        public void toText() {
            Object data = getData();
            if (!isSuccess() || data == null) {
                return;
            }
            InputStream in = data instanceof InputStream ? (InputStream) data
                    : data instanceof byte[] ? new ByteArrayInputStream((byte[]) data) : null;
            File file = new File(target);
            OutputStream out = null;
            try {
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while (in != null && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                out = null;
                setData(in != null ? file : null);
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
                setData(null);
                update(1, 0);
            } finally {
                try { if (out != null) out.close(); } catch (Exception e) { }
            }
        }
    }
}
