/*
 * Runs the Duiba login and token tasks end to end against a private HttpServer on a free local
 * port. Both EASYREAD_URL and EASYREAD_HTTPS_URL point at it, and setup saves both values so
 * teardown can restore them. A Recorder registered with PrisTaskManager stores each callback under
 * its task id. waitFor pumps the main looper until the recorder has heard that id. Unlike
 * Loopback, this server answers unknown paths with 404 and an empty body, and it records the
 * method together with the URI.
 */
package com.netease.service.task;

import android.os.Looper;

import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task service end to end, as the Duiba store page uses it: PrisTaskManager queues the task,
 * the service runs its request against the server (a loopback server here) and hands the parsed
 * answer to the registered handler on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class DuibaTaskTest {

    private HttpServer server;
    /**
     * Keyed by path without the query. It is a concurrent map because the server handles requests
     * on its own threads.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
    /**
     * Entries look like "GET /duiba/login.atom?redirect=pending", with the method, the path and
     * the query.
     */
    private final List<String> asked = new CopyOnWriteArrayList<String>();
    private String savedUrl;
    private String savedHttpsUrl;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                String body = answers.get(path);
                byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        savedUrl = UrlConstants.EASYREAD_URL;
        savedHttpsUrl = UrlConstants.EASYREAD_HTTPS_URL;
        // Both bases get the same plain-http address, so a task that uses the HTTPS base still
        // reaches this server.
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

    /** Records what the handler hears, by task id. */
    static class Recorder extends ResultHandler {
        /**
         * Each map is keyed by task id, and heard() accepts an entry in any of the three.
         */
        final Map<Integer, String> outcomes = new ConcurrentHashMap<Integer, String>();
        final Map<Integer, Integer> errors = new ConcurrentHashMap<Integer, Integer>();
        final Map<Integer, String> tokens = new ConcurrentHashMap<Integer, String>();

        @Override
        public void notifyOutcome(int id, String result) {
            outcomes.put(id, result);
        }

        @Override
        public void notifyOutcomeError(int id, int code, String msg) {
            // Only the code is kept; the assertions compare codes, not messages.
            errors.put(id, code);
        }

        @Override
        public void notifyAccount(int id, String account) {
            tokens.put(id, account);
        }

        boolean heard(int id) {
            return outcomes.containsKey(id) || errors.containsKey(id) || tokens.containsKey(id);
        }
    }

    private static void waitFor(Recorder recorder, int id) throws InterruptedException {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about 5 s. The
        // handler's callbacks are posted to the main thread, so they only run when the looper is
        // idled.
        for (int i = 0; i < 500 && !recorder.heard(id); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer for task " + id, recorder.heard(id));
    }

    @Test
    public void theStorePageUrlComesFromTheDuibaLogin() throws Exception {
        answers.put("/duiba/login.atom", "{\"resCode\":0,\"url\":\"http://store.example/home\"}");
        Recorder recorder = new Recorder();
        PrisTaskManager.getInstance().addListener(recorder);

        // The redirect argument comes back as the query parameter redirect=pending, as the asked
        // check below shows.
        int id = PrisTaskManager.getInstance().requestDuibaLogin("pending");
        assertTrue(id > 0);
        waitFor(recorder, id);

        assertEquals("http://store.example/home", recorder.outcomes.get(id));
        assertTrue(asked.toString(), asked.contains("GET /duiba/login.atom?redirect=pending"));
        PrisTaskManager.getInstance().removeListener(recorder);
    }

    @Test
    public void aRefusedLoginFailsWithItsCodeAndTheTokenComesFromTheExchange() throws Exception {
        // Only a resCode with no url, so the login fails with that code.
        answers.put("/duiba/login.atom", "{\"resCode\":10002}");
        answers.put("/getToken.atom", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><token>tk-42</token></feed>");
        Recorder recorder = new Recorder();
        PrisTaskManager.getInstance().addListener(recorder);

        // With a null redirect, the request carries no query at all, so the exact string "GET
        // /duiba/login.atom" is expected.
        int refused = PrisTaskManager.getInstance().requestDuibaLogin(null);
        waitFor(recorder, refused);
        assertEquals(Integer.valueOf(10002), recorder.errors.get(refused));
        assertTrue(asked.toString(), asked.contains("GET /duiba/login.atom"));

        // The token task POSTs to /getToken.atom. The token element of the returned feed reaches
        // the recorder through notifyAccount, not notifyOutcome.
        int token = PrisTaskManager.getInstance().queueStringKeyTask("http://store.example/home");
        waitFor(recorder, token);
        assertEquals("tk-42", recorder.tokens.get(token));
        assertTrue(asked.toString(), asked.contains("POST /getToken.atom"));
        PrisTaskManager.getInstance().removeListener(recorder);
    }
}
