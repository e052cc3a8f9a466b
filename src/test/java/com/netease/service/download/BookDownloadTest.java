/*
 * Starts a loopback HTTP server for each test, which answers each path from the answers map (404
 * for any unknown path). It points UrlConstants.EASYREAD_URL at that server and registers a
 * listener that records the end states of tasks for books whose ids start with "dl-". The single
 * test queues four tasks through PrisTaskManager one after another. It waits for each task's end
 * state before checking the files and database row that the task produced. @After removes the
 * listener, restores the URL and stops the server.
 */
package com.netease.service.download;

import com.netease.net.cache.CacheManager;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.formats.catalog.CatalogReader;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.cache.BookDao;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.UrlConstants;
import com.netease.service.task.ServiceFacade;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/**
 * Book downloads as the book page, the catalogue screens and the BookLive contents queue them: the
 * task asks a loopback server for the addresses (download2.atom for the book, downloadAddress2.atom
 * for chapters) or the table of contents, fetches the files and stores them where the readers look.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

    private HttpServer server;
    private String base, savedUrl;
    /**
     * A concurrent map, because the server's handler threads read it while the test thread adds
     * answers.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    /**
     * A copy-on-write list, because the listener appends from task threads while awaitEnd polls
     * and removes entries on the test thread.
     */
    private final List<Integer> ends = new CopyOnWriteArrayList<Integer>();
    private final ProcessListener listener = new ProcessListener() {
        public int onStatusChanged(int state, Object result) {
            // the end of this test's books only (other tests' tasks may still report)
            if (state != 1 && result instanceof Subscribe && ((Subscribe) result).getId().startsWith("dl-")) {
                ends.add(state);
            }
            return 0;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The lookup uses the path only, so any query string on the request is ignored.
                String body = answers.get(exchange.getRequestURI().getPath());
                byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
                // A missing answer is sent as a 404 with an empty body.
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        savedUrl = UrlConstants.EASYREAD_URL;
        // The old value is kept so that stopServer can restore it for other tests.
        UrlConstants.EASYREAD_URL = base;
        PrisTaskManager.getInstance().addOfflineCallback(listener);
    }

    @After
    public void stopServer() {
        PrisTaskManager.getInstance().removeOfflineCallback(listener);
        UrlConstants.EASYREAD_URL = savedUrl;
        server.stop(0);
    }

    private int awaitEnd() throws InterruptedException {
        for (int i = 0; i < 1000 && ends.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Waits at most about ten seconds and returns -1 if nothing arrived; it removes the oldest
        // end so that the next call sees the next task's end.
        return ends.isEmpty() ? -1 : ends.remove(0);
    }

    @Test
    public void storesTheBookItsChaptersAndItsContents() throws Exception {
        String user = ServiceFacade.getInstance().getUserName();
        // the book page's download: the address of the book's file, then the file
        Subscribe book = new Subscribe("dl-book", "Book");
        book.setBookMime("application/epub+zip");
        // The address answer points at a file on this same server, so the task's second request is
        // served from the next entry.
        answers.put("/book/download2.atom", "<pris:response><files><file><url>" + base + "/files/dl-book.epub</url>"
                + "<fname>dl-book.epub</fname><ftype>epub</ftype><money>0</money><size>9</size></file></files></pris:response>");
        answers.put("/files/dl-book.epub", "epub body");
        PrisTaskManager.getInstance().queueSubscribeUpdate(book);
        // Each task in this test is expected to end with state 7.
        assertEquals(7, awaitEnd());
        assertEquals("epub body", new String(Files.readAllBytes(new File(book.getBookPath()).toPath()), "UTF-8"));

        // a BookLive chapter from its contents: the chapter's link and keys, then its container
        Subscribe live = new Subscribe("dl-live", "Live");
        live.setBookMime("application/x-booklive");
        // The link carries the cipher and nonce that the catalogue row is later checked for.
        answers.put("/book/downloadAddress2.atom", "{\"resCode\":0,\"links\":[{\"type\":0,\"link\":\"" + base
                + "/files/ch1\",\"sectionId\":\"ch1\",\"cipher\":\"c-1\",\"nonce\":\"n-1\"}]}");
        answers.put("/files/ch1", "container");
        BookKeyInfo chapter = new BookKeyInfo();
        chapter.chapterId = "ch1";
        // payStatus 1 is set here and is expected back unchanged in the stored row.
        chapter.payStatus = 1;
        PrisTaskManager.getInstance().queueBookSubscribe(chapter, live);
        assertEquals(7, awaitEnd());
        File container = new File(CacheManager.resolveBookFile("dl-live", "ch1.prisbookcontainer"));
        assertEquals("container", new String(Files.readAllBytes(container.toPath()), "UTF-8"));
        BookKeyInfo row = BookDao.findCatalogItem(RuntimeEnvironment.getApplication(), user, "dl-live", "ch1");
        // Joins cp, nn, download percentage and pay status with spaces, so a single assertion
        // shows all four values; 100 means the chapter's container was fully downloaded.
        assertEquals("c-1 n-1 100 1", row.cp + " " + row.nn + " " + row.downloadPrecentage + " " + row.payStatus);

        // its table of contents, which the BookLive contents screen reads
        answers.put("/book/booklive/getCatalog.atom", "{\"chapters\":[{\"id\":\"v1\",\"title\":\"Vol 1\","
                + "\"sections\":[{\"id\":\"ch1\",\"title\":\"One\"},{\"id\":\"ch2\",\"title\":\"Two\"}]}]}");
        PrisTaskManager.getInstance().queueSubscribeWithCache(live);
        assertEquals(7, awaitEnd());
        String flags = "";
        // In these nodes the author field holds the id from the catalogue JSON, and flags holds
        // the download mark.
        for (ChapterInfo node : new CatalogReader(live).getNodes()) {
            flags += node.author + "=" + node.flags + " ";
        }
        // the downloaded chapter shows as downloaded
        assertEquals("v1=0 ch1=100 ch2=0 ", flags);

        // an EPUB book's table of contents is stored as its NCX
        answers.put("/book/catalog.atom", "<ncx><navMap/></ncx>");
        // The same EPUB book is queued again, this time on the contents path, so its answer comes
        // from /book/catalog.atom.
        PrisTaskManager.getInstance().queueSubscribeWithCache(book);
        assertEquals(7, awaitEnd());
        // The NCX is stored in the user book directory and is named after the book id with ".ncx"
        // added.
        File ncx = new File(CacheManager.getUserBookDir() + "dl-book.ncx");
        assertEquals("<ncx><navMap/></ncx>", new String(Files.readAllBytes(ncx.toPath()), "UTF-8"));
    }
}
