/*
 * Runs a one-thread HTTP server on loopback that records each request head and writes its replies
 * by hand, then fetches from it twice through BaseRequest and ApacheHttpSession. The first reply
 * carries Last-Modified and max-age=0, so the stored copy is stale at once; a request with the
 * matching If-Modified-Since gets a bare 304. The test checks the body of both fetches, how many
 * requests reached the server and which one carried the conditional header. fetch expects status
 * 200 on both calls, including the one the server answered with 304.
 */
package com.netease.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.framework.http.BaseRequest;
import com.netease.net.cache.CacheManager;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A background GET is fetched from the server and kept in the response cache; once the copy is
 * stale the same request asks the server with If-Modified-Since, and a 304 is answered from the
 * cached copy.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseCacheTest {

    private static final String BODY = "{\"shelf\":[1,2,3]}";
    private static final String LAST_MODIFIED = "Mon, 14 Dec 2026 10:00:00 GMT";

    private ServerSocket server;
    /**
     * Written by the server thread and read by the test thread, hence synchronized.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, bound to loopback only.
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Closing the socket in stopServer makes accept throw; the catch swallows it and
                // the loop ends.
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                        StringBuilder head = new StringBuilder();
                        String line;
                        // The head ends at the first empty line; only the head is recorded.
                        while ((line = in.readLine()) != null && line.length() > 0) {
                            head.append(line).append('\n');
                        }
                        requests.add(head.toString());
                        String reply;
                        // Only a request that names exactly the Last-Modified sent earlier gets
                        // the 304.
                        if (head.toString().contains("If-Modified-Since: " + LAST_MODIFIED)) {
                            reply = "HTTP/1.1 304 Not Modified\r\nConnection: close\r\n\r\n";
                        } else {
                            // max-age=0 makes the cached copy stale immediately, and
                            // Content-Length tells the client where the body ends.
                            reply = "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n"
                                    + "Last-Modified: " + LAST_MODIFIED + "\r\nCache-Control: max-age=0\r\n"
                                    + "Content-Length: " + BODY.length() + "\r\nConnection: close\r\n\r\n" + BODY;
                        }
                        OutputStream out = s.getOutputStream();
                        out.write(reply.getBytes("UTF-8"));
                        out.flush();
                    } catch (Exception e) {
                        // server closed
                    }
                }
            }
        });
        // A daemon thread does not keep the test JVM alive if accept is still blocking.
        t.setDaemon(true);
        t.start();
        // room on the volume that holds the cache
        ShadowStatFs.registerStats(new File(CacheManager.getActiveRootDir()).getParent(), 100000, 100000, 100000);
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private String fetch(String url) throws Exception {
        // The app's own key digest names its algorithm in a hidden string that this build leaves
        // blank, so the request is given a fixed key and the cache rule runs on it.
        BaseRequest request = new BaseRequest(url) {
            @Override
            public String computeCacheKey() {
                return "shelf-json";
            }
        };
        request.setBackground(true);
        request.setSilent(true);
        HttpSession session = ApacheHttpSession.create(new DefaultHttpClient(), request);
        try {
            // Checked on every fetch, so a 304 from the server must still reach the caller as 200
            // from the cache.
            assertEquals(200, session.execute());
            String body = new String(((ApacheHttpSession) session).getBody(), "UTF-8");
            // The body is read before the response is handed to the cache.
            session.cacheResponse();
            return body;
        } finally {
            session.close();
        }
    }

    @Test
    public void staleCopyIsRevalidatedAndServedFromCache() throws Exception {
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/shelf.json";

        assertEquals(BODY, fetch(url));
        assertEquals(1, requests.size());
        // Nothing is cached yet, so the first request is unconditional.
        assertFalse(requests.get(0).contains("If-Modified-Since"));

        // Lets time move past the moment the first copy was stored.
        Thread.sleep(5);
        assertEquals(BODY, fetch(url));
        assertEquals(2, requests.size());
        // The request head is the failure message, so a failure shows what the client sent.
        assertTrue(requests.get(1), requests.get(1).contains("If-Modified-Since: " + LAST_MODIFIED));
    }
}
