package com.netease.service.download;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.DeliveryTask;
import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ErrorElement;
import com.netease.pris.atom.BookFileItem;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookChapter;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.cache.BookDao;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.service.sync.BookFileDownloadTask;
import com.netease.service.sync.LinkListParser;
import com.netease.service.sync.NcxWriter;
import com.netease.service.sync.TocJsonWriter;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads a book (or some of its chapters) for reading offline; the book download transaction
 * whose pieces (BookFileDownloadTask, LinkListParser, NcxWriter, TocJsonWriter) read its answers.
 * It first asks the server for the download address of the book (download2.atom, read by
 * BookFileDownloadTask) or the links of its chapters or sections (downloadAddress2.atom, read by
 * LinkListParser), then fetches each file over the app's HTTP layer and writes it to the book's
 * path (Subscribe.getBookPath()); a chapter goes to its container file in the book's directory,
 * and its keys to the book's catalogue. A catalogue-only task fetches the book's table of
 * contents: toc.json for a BookLive book (TocJsonWriter), the NCX otherwise (NcxWriter).
 * Progress goes to the ProcessListeners as "bookId|percent|chapterId|catalogOnly" (status 1);
 * the end is reported to them (7 success, 2 failure, with the book's Subscribe: only progress is
 * text) and to the task callback, whose success and failure data is the book's id (after chapters,
 * a map of the book's id to their ids; a removal's success, its Subscribe); a whole book's
 * download record is then at 100 %. Task ids: 1615 download (and table of contents), 1616 update,
 * 1618 download with a caller object, 1632 removal of the downloaded files.
 */
public class DownloadTask extends ProtocolRequest implements ByteCountListener {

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
    LinkedList<BookKeyInfo> pendingLinks = new LinkedList<BookKeyInfo>();
    LinkedList<String> pendingBooks = new LinkedList<String>();
    public String currentBookId;
    BookKeyInfo currentLink;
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

    /** The book's table of contents only. */
    public static DownloadTask create(List<ProcessListener> listeners, String account, String token, AtomEntry entry) {
        return create(listeners, account, token, new Subscribe(entry));
    }

    /** The book's table of contents only (what the catalogue screens queue). */
    public static DownloadTask create(List<ProcessListener> listeners, String account, String token, Subscribe subscribe) {
        DownloadTask task = new DownloadTask(1615, listeners, account, token);
        task.subscribe = subscribe;
        task.catalogOnly = true;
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
        return createOffline(listeners, account, token, new Subscribe(entry));
    }

    public static DownloadTask createOffline(List<ProcessListener> listeners, String account, String token, Subscribe subscribe) {
        DownloadTask task = new DownloadTask(1615, listeners, account, token);
        task.subscribe = subscribe;
        return task;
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
            notifyListeners(7, subscribe);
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
            currentBookId = subscribe.getId();
            ArrayList<String> sectionIds = new ArrayList<String>();
            for (BookKeyInfo info : books) {
                sectionIds.add(info.chapterId);
            }
            sendRequest(ProtocolRequestFactory.createDownloadAddressRequest(currentBookId, sectionIds, null));
            return;
        }
        if (catalogOnly) {
            currentBookId = subscribe.getId();
            sendRequest(subscribe.isBookLive() ? ProtocolRequestFactory.createBookCatalogPostRequest(currentBookId, null, null)
                    : ProtocolRequestFactory.createBookCatalogRequest(currentBookId));
            return;
        }
        pendingBooks.add(subscribe.getId());
        requestNextAddress();
    }

    private void requestNextAddress() {
        fetchingFiles = false;
        currentBookId = pendingBooks.poll();
        if (currentBookId == null) {
            if (chapters == null && books == null) { // the book's file is all there: its record says so
                BookDao.saveDownloadProgress(ShareTextHelper.getContext(), account, subscribe.getId(), 100,
                        new File(subscribe.getBookPath()).length());
            }
            notifyListeners(7, subscribe);
            notifySuccess(0, endData());
            finish();
            return;
        }
        sendRequest(new PrisRequest(ProtocolRequestFactory.buildDownloadUrl(currentBookId, token)));
    }

    private void fetchNextFile() {
        BookKeyInfo link = pendingLinks.poll();
        if (link == null) {
            requestNextAddress();
            return;
        }
        fetchingFiles = true;
        currentLink = link;
        currentChapterId = link.chapterId;
        totalBytes = 0;
        doneBytes = 0;
        BaseRequest request = ProtocolRequestFactory.createEpubDownloadRequest(link.url, null, token);
        sendRequest(request);
    }

    /**
     * Where the next file goes: the book file itself, a chapter's container in the book's
     * directory, or (for sections and grouped links) the link's file name in that directory.
     */
    String targetPath(BookKeyInfo link) {
        String path = subscribe.getBookPath();
        if (chapters == null && books == null) {
            return path;
        }
        if (books != null && link.chapterId != null && link.chapterId.length() > 0) {
            return CacheManager.resolveBookFile(currentBookId, link.chapterId + ".prisbookcontainer");
        }
        String url = link.url;
        String file = url.substring(url.lastIndexOf('/') + 1);
        int query = file.indexOf('?');
        return new File(path, query > 0 ? file.substring(0, query) : file).getPath();
    }

    @Override
    public DeliveryTask createDelivery(Object data, int mode, int what) {
        if (fetchingFiles) {
            return new FileDelivery(this, data, mode, what, targetPath(currentLink));
        }
        if (catalogOnly) {
            return subscribe.isBookLive() ? new TocJsonWriter(this, this, data, mode, what)
                    : new NcxWriter(this, this, data, mode, what);
        }
        if (chapters != null || books != null) {
            return new LinkListParser(this, this, data, mode, what);
        }
        return new BookFileDownloadTask(this, this, data, mode, what);
    }

    @Override
    protected void onBackgroundMessage(int statusCode, Object data) {
        if (isCancelled()) {
            return;
        }
        if (catalogOnly) {
            // the writer has stored the table of contents and hands on the book's id
            notifyListeners(7, subscribe);
            notifySuccess(0, data);
            finish();
        } else if (!fetchingFiles) {
            if (data instanceof BookFileItem) {
                BookKeyInfo link = new BookKeyInfo();
                link.url = ((BookFileItem) data).getUrl();
                if (link.url != null) {
                    pendingLinks.add(link);
                }
            } else if (data instanceof List) {
                pendingLinks.addAll((List<BookKeyInfo>) data);
            }
            if (pendingLinks.isEmpty()) {
                onMessage(statusCode, null);
                return;
            }
            fetchNextFile();
        } else if (data instanceof File) {
            storeKeys(currentLink);
            fetchNextFile();
        } else {
            onMessage(0, null);
        }
    }

    @Override
    protected void onMessage(int statusCode, Object data) {
        notifyListeners(2, subscribe);
        super.onMessage(statusCode, data);
        finish();
    }

    /** The readers take a failed book as they take a finished one. */
    @Override
    public void notifyFailure(int what, Object data) {
        super.notifyFailure(what, endData());
    }

    /** The book's id, or after chapters the book's id to the ids of the chapters asked for. */
    Object endData() {
        if (books == null) {
            return subscribe.getId();
        }
        String[] ids = new String[books.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = books.get(i).chapterId;
        }
        HashMap<String, String[]> map = new HashMap<String, String[]>();
        map.put(subscribe.getId(), ids);
        return map;
    }

    void notifyListeners(int status, Object data) {
        if (listeners != null) {
            for (ProcessListener listener : new ArrayList<ProcessListener>(listeners)) {
                listener.onStatusChanged(status, data);
            }
        }
    }

    @Override
    public void onTransferSummary(byte type, long doneSize, long totalSize) {
        doneBytes = doneSize;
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

    /**
     * Records a downloaded chapter (or each chapter a grouped link packs) in the book's catalogue:
     * its keys and 100 % downloaded, on the row of the chapter that was asked for.
     */
    void storeKeys(BookKeyInfo link) {
        if (books == null) {
            return;
        }
        for (BookKeyInfo key : link.items != null ? link.items : new BookKeyInfo[] {link}) {
            BookKeyInfo row = key;
            for (BookKeyInfo asked : books) {
                if (asked.chapterId != null && asked.chapterId.equals(key.chapterId)) {
                    row = asked;
                }
            }
            row.cp = key.cp;
            row.nn = key.nn;
            row.downloadPrecentage = 100;
            if (!BookDao.updateCatalogItem(ShareTextHelper.getContext(), account, currentBookId, row)) {
                BookDao.insertCatalogItem(ShareTextHelper.getContext(), account, currentBookId, row);
            }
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
