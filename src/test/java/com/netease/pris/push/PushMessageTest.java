/*
 * Holds two tests. The first sends the boot broadcast and inspects the service intent it starts.
 * The second runs a fake push server on a loopback socket in a background thread and an HTTP link
 * server that returns that socket's port. It points ServerConfig's push URL at the link server by
 * reflection, binds the service through the message centre and polls the main looper until the
 * count listener fires. The message test sets fields that the @After method reads to destroy the
 * service, stop the link server, restore the URL and clear two heartbeat singletons, so the next
 * test starts fresh.
 */
package com.netease.pris.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.pris.app.TestPrisApp;
import com.netease.pris.config.ServerConfig;
import com.netease.pris.heartbeat.AndroidHeartBeatService;
import com.netease.pris.msgcenter.CountListener;
import com.netease.pris.msgcenter.MessageCenterData;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.push.heartbeat.HeartBeatManager;
import com.netease.pris.push.protocol.LinkFrame;
import com.netease.pris.push.protocol.PacketHeader;
import com.netease.pris.push.protocol.PropertyMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message: the message centre binds the push service as the app's start does, the service's
 * client logs in to the push server (a loopback one here, found through the link query), asks for
 * new messages, and hands the one it gets to the message centre, which counts it and shows it in
 * the notification bar.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * Every reply carries this JSON. Its msgCount of 2 and its msg text are what the test later
     * finds in the message-centre count and in the notification.
     */
    private static final String MESSAGE = "{\"feature\":\"msg\",\"msgId\":\"m7\",\"msg\":\"Ann wrote to you\",\"msgCount\":2}";

    private ServerSocket pushServer;
    private HttpServer linkServer;
    private ServiceController<PushManagerService> service;
    private String savedPushUrl;

    /** Answers every frame of the client with one of the same serial that lists the message. */
    private void serve() throws Exception {
        // Blocks until the push client connects and then serves only that connection; when the
        // socket closes, a read throws and the thread ends.
        Socket socket = pushServer.accept();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        while (true) {
            byte[] length = new byte[4];
            in.readFully(length);
            // The first four bytes hold the frame's total length, low byte first, including those
            // four bytes; only the two low bytes are used. Example: bytes 0x2C and 0x01 give 44 +
            // 256 = 300, so 296 more bytes are read.
            byte[] frame = new byte[(length[0] & 0xff) + ((length[1] & 0xff) << 8) - 4];
            in.readFully(frame);
            LinkFrame reply = LinkFrame.create();
            // The reply reuses the serial from the request's header so the client can pair it with
            // its request; the two short fields are fixed at 99.
            reply.writeHeader(PacketHeader.create((short) 99, (short) 99, LinkFrame.parse(frame).getHeader().serial));
            PropertyMap message = new PropertyMap();
            message.putString(3, MESSAGE);
            // The body is a count of 1, the message id "m7", and a property map that holds MESSAGE
            // under key 3.
            reply.writeInt(1);
            reply.writeString("m7");
            reply.writeProps(message);
            byte[] bytes = reply.getBuffer().toByteArray();
            // Writes the frame's length into its first two bytes, low byte first, the same layout
            // the read above expects; a frame longer than 65535 bytes would not fit.
            bytes[0] = (byte) bytes.length;
            bytes[1] = (byte) (bytes.length >> 8);
            out.write(bytes);
            // Flushes at once because the client waits for this reply before it sends its next
            // frame.
            out.flush();
        }
    }

    @After
    public void stop() throws Exception {
        // Each step is guarded because the boot test leaves all of these fields null.
        if (service != null) {
            service.destroy();
        }
        if (linkServer != null) {
            linkServer.stop(0);
        }
        if (savedPushUrl != null) {
            setPushUrl(savedPushUrl);
        }
        // the push client's heartbeat keeps this application's context in two singletons
        for (Class<?> c : new Class<?>[] {HeartBeatManager.class, AndroidHeartBeatService.class}) {
            // The singletons are cleared by reflection because they hold this test's application
            // context, which would otherwise leak into later tests.
            Field field = c.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Returns the previous value so that stop can put it back after the test.
     */
    private static String setPushUrl(String url) throws Exception {
        Field field = ServerConfig.class.getDeclaredField("pushServiceUrl");
        field.setAccessible(true);
        String saved = (String) field.get(null);
        field.set(null, url);
        return saved;
    }

    @Test
    public void aBootBroadcastStartsThePushService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the queued main-looper work so the boot receiver handles the broadcast before the
        // started service is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("nothing started", started);
        assertEquals(PushManagerService.class.getName(), started.getComponent().getClassName());
        // The expected action is the package name followed by ".ACTION".
        assertEquals(app.getPackageName() + ".ACTION", started.getAction());
    }

    @Test
    public void aMessageFromThePushServerReachesTheMessageCentre() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; the backlog is 1 and the socket is bound to
        // loopback only.
        pushServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        new Thread() {
            public void run() {
                try {
                    serve();
                } catch (Exception ended) {
                }
            }
        }.start();
        linkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        linkServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The link answer lists the push server as "host#port", using the port chosen
                // above.
                byte[] body = ("{\"resCode\":200,\"url\":[\"127.0.0.1#" + pushServer.getLocalPort() + "\"]}").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        linkServer.start();
        // the push service's address is a constant of the code; the test points it at loopback
        savedPushUrl = setPushUrl("http://127.0.0.1:" + linkServer.getAddress().getPort());

        // The listener stores the data it receives here; a non-null value ends the wait loop
        // below.
        final AtomicReference<MessageCenterData> counts = new AtomicReference<MessageCenterData>();
        MsgCenterManager.getInstance().addCountListener(new CountListener() {
            public void onCountsChanged(MessageCenterData data) {
                counts.set(data);
            }
        });
        service = Robolectric.buildService(PushManagerService.class).create();
        // The service's binder is given to the test application before the message centre binds,
        // so that the bind call below has this service instance to connect to.
        TestPrisApp.servePushService(app, service.get().onBind(null));
        MsgCenterManager.getInstance().bindPushService();
        // Waits at most 1000 rounds of 10 ms, about ten seconds, and idles the main looper each
        // round so that callbacks posted to it can run.
        for (int i = 0; i < 1000 && counts.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertNotNull("the message did not reach the message centre", counts.get());
        assertEquals(2, counts.get().privateMessageCount);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification that was posted with id 276.
        Notification shown = shadowOf(nm).getNotification(276);
        assertNotNull(shown);
        assertEquals("Ann wrote to you", shadowOf(shown).getContentText().toString());
    }
}
