package com.netease.service.task;

import android.os.Looper;

import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.data.Article;
import com.netease.pris.protocol.UrlConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The article share task (904) as PrisTaskManager queues it: the article is fetched from its
 * alternate link on a loopback server and its body handed on to the share.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleShareTaskTest {

    private HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    private final List<String> asked = new CopyOnWriteArrayList<String>();
    private String savedUrl;
    private String savedHttpsUrl;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                asked.add(exchange.getRequestMethod() + " " + path);
                String body = answers.get(path);
                byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/atom+xml");
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        savedUrl = UrlConstants.EASYREAD_URL;
        savedHttpsUrl = UrlConstants.EASYREAD_HTTPS_URL;
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        UrlConstants.EASYREAD_URL = base;
        UrlConstants.EASYREAD_HTTPS_URL = base;
    }

    @After
    public void stopServer() {
        UrlConstants.EASYREAD_URL = savedUrl;
        UrlConstants.EASYREAD_HTTPS_URL = savedHttpsUrl;
        server.stop(0);
    }

    @Test
    public void anArticleNotInTheCacheIsFetchedForItsShare() throws Exception {
        answers.put("/article/a1.atom", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><id>a1</id><title>T</title>"
                + "<content type=\"html\">&lt;html&gt;&lt;body&gt;&lt;p&gt;text&lt;/p&gt;&lt;/body&gt;&lt;/html&gt;</content>"
                + "</entry></feed>");
        final Map<Integer, Boolean> outcomes = new ConcurrentHashMap<Integer, Boolean>();
        ResultHandler recorder = new ResultHandler() {
            @Override
            public void notifyLoginState(int id, boolean failed) {
                outcomes.put(id, failed);
            }
        };
        PrisTaskManager.getInstance().addListener(recorder);
        Article article = new Article("a1");
        article.setLink_Alernate("/article/a1.atom");

        int id = PrisTaskManager.getInstance().queueArticleWithOptions(article, BlogSource.Normal);
        for (int i = 0; i < 500 && !asked.contains("GET /shortUrl.atom"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        PrisTaskManager.getInstance().removeListener(recorder);

        assertTrue(asked + " " + outcomes, asked.contains("GET /article/a1.atom"));
        assertTrue(asked.toString(), asked.contains("GET /shortUrl.atom"));
    }
}
