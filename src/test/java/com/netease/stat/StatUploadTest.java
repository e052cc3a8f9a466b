package com.netease.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.netease.framework.EventHub;
import com.netease.pris.config.ServerConfig;
import com.netease.pris.protocol.UrlConstants;
import com.netease.pris.stat.ActionTracker;
import com.netease.settings.AppPrefs;
import com.netease.stat.upload.LogUploadTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Statistics upload as the app runs it: locating the log server at the protocol base stores its
 * address; a logged action is sent there, gzipped with the masked header; the heartbeat alarm the
 * agent sets sends a heartbeat there.
 */
@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {

    @Test
    public void queuedActionIsSentToTheLocatedLogServer() throws Exception {
        final Map<String, String> bodies = new ConcurrentHashMap<String, String>();
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String host = "127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                try {
                    bodies.put(ex.getRequestURI().getPath(), unpack(ex.getRequestBody()));
                    byte[] reply = ("{\"code\":200,\"logserver\":\"" + host + "\"}").getBytes("UTF-8");
                    ex.sendResponseHeaders(200, reply.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(reply);
                    out.close();
                } catch (Exception e) {
                    bodies.put("error", String.valueOf(e));
                }
            }
        });
        server.start();
        try {
            // the server config names the protocol base and turns statistics on; the app starts
            // the agent at start-up (in the background in the main process)
            UrlConstants.EASYREAD_URL = "http://" + host;
            ServerConfig.init();
            AppPrefs.setStatControl(0x010);
            ActionTracker.setFlags(AppPrefs.getStatControl());
            ActionTracker.init(RuntimeEnvironment.getApplication());
            ActionTracker.logEvent(4137, "book-1", 42);
            // locating the log server, as the agent's start does
            EventHub.getInstance().getMessageBus().submit(LogUploadTask.newCacheTask(null, false));

            long end = System.currentTimeMillis() + 10000;
            while (!bodies.containsKey("/log") && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertTrue(bodies.toString(), bodies.get("/locate").contains("\"product\":\"PRIS\""));
            assertEquals("http://" + host + "/log", AppPrefs.getStatUrl());
            String log = bodies.get("/log");
            assertTrue(bodies.toString(), log != null && log.contains("\"action\":\"readProgress\""));
            assertTrue(log, log.contains("\"bookId\":\"book-1\"") && log.contains("\"progress\":42"));

            // the agent's start sets the heartbeat alarm; when it fires, a heartbeat is sent
            StatAgent.release();
            StatAgent.init(RuntimeEnvironment.getApplication(), null, "", null, null, "PRIS");
            ShadowAlarmManager.ScheduledAlarm beat = null;
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) RuntimeEnvironment
                    .getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                if (HeartBeatAlarm.class.getName().equals(
                        shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                    beat = alarm;
                }
            }
            assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, beat.getIntervalMs());
            // queued events go out together once 30 hours have passed since the last upload
            java.lang.reflect.Field last = LogUploadTask.class.getDeclaredField("lastUploadTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
            end = System.currentTimeMillis() + 10000;
            while (com.netease.stat.cache.CacheManager.isUploading() && System.currentTimeMillis() < end) {
                Thread.sleep(20); // the action's upload ends first
            }
            beat.operation.send();
            // the beat's heartbeat and status events run on the bus's threads in either order: when the
            // status event drained the queue before the heartbeat was in it (and stamped the upload
            // time), the heartbeat waits queued, and the next beat's status event sends it
            boolean next = false;
            end = System.currentTimeMillis() + 10000;
            while (!String.valueOf(bodies.get("/log")).contains("\"method\":\"heartbeat\"")
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle(); // the alarm's broadcast
                if (!next && last.getLong(null) != 0L && !com.netease.stat.cache.CacheManager.isUploading()
                        && com.netease.stat.cache.CacheManager.addEvent(null, null, false) > 0) {
                    next = true;
                    beat.operation.send();
                }
                Thread.sleep(20);
            }
            assertTrue(bodies.toString(), bodies.get("/log").contains("\"method\":\"heartbeat\""));
        } finally {
            server.stop(0);
        }
    }

    /** Undoes the header mask (first 30 bytes XOR 0xD2) and the gzip. */
    private static String unpack(InputStream in) throws Exception {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            raw.write(buf, 0, n);
        }
        byte[] b = raw.toByteArray();
        for (int i = 0; i < Math.min(30, b.length); i++) {
            b[i] = (byte) (b[i] ^ 0xD2);
        }
        GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int n; (n = gz.read(buf)) > 0; ) {
            text.write(buf, 0, n);
        }
        return text.toString("UTF-8");
    }
}
