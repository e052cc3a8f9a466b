/*
 * Drives the update check end to end against a raw-socket HTTP server on the loopback, which setUp
 * starts on a daemon thread and tearDown closes. Each test sets the shared reply field and, if
 * needed, the upgrade address. check then starts the service from a bare activity and polls the
 * main looper until an activity is started, or until enough requests have arrived and a toast
 * shows. The server records each request path without its query in paths, so tests can assert the
 * exact request order, including a redirect hop and the package download.
 */
package com.netease.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivityUpdate;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.Link;
import com.netease.pris.config.PrisConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * "Check for updates" as the settings screen starts it: the service asks the upgrade address for
 * the update description and, when it names a newer version, opens the update screen with it; an
 * answer that names no newer version (or the server's 604) only tells the user so. A redirect
 * from the upgrade address is followed.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionServiceTest {

    private static final String NEWER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>"
            + "<version>9.1.0</version><expv>3</expv><location>http://dl.example/reader-9.1.apk</location>"
            + "<md5>00abc</md5><size>2048</size>"
            + "<function><brief>new shelf</brief></function></update>";
    /**
     * The tests expect the service to treat version 1.0 as not newer, so this answer ends in the
     * "already newest" toast and opens no screen.
     */
    private static final String SAME = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<update>"
            + "<version>1.0</version><expv>0</expv><location>http://dl.example/reader-1.0.apk</location>"
            + "<md5>1</md5><size>1</size></update>";

    private ServerSocket server;
    /**
     * Synchronized because the accept thread appends while the test thread reads its size and
     * text.
     */
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile so the accept thread sees the body each test sets; null makes the server answer 604
     * with no body.
     */
    private volatile String reply;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 picks a free port. The backlog of 10 queues connections while the loop answers
        // one socket at a time.
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // When tearDown closes the server socket, accept throws, the catch swallows it,
                // and isClosed then ends the loop.
                while (!server.isClosed()) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                        String first = in.readLine();
                        String line;
                        // Reads and drops the header lines up to the blank line; any request body
                        // is never read.
                        while ((line = in.readLine()) != null && line.length() > 0) {
                        }
                        // The request line is "METHOD path VERSION", so element 1 is the path,
                        // query included.
                        String path = first.split(" ")[1];
                        // Records the path without its query, so "/update.xml?v=1" is stored as
                        // "/update.xml".
                        paths.add(path.substring(0, path.indexOf('?') < 0 ? path.length() : path.indexOf('?')));
                        String answer;
                        // Package download: four bytes with a matching Content-Length, so the
                        // client can read the whole body and finish.
                        if (path.startsWith("/reader")) {
                            answer = "HTTP/1.1 200 OK\r\nContent-Length: 4\r\nConnection: close\r\n\r\nPK..";
                        } else if (path.startsWith("/moved")) {
                            // Redirects to /update.xml on this same server, so the follow-up
                            // request lands in the last branch.
                            answer = "HTTP/1.1 302 Found\r\nLocation: http://127.0.0.1:" + server.getLocalPort()
                                    + "/update.xml\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
                        } else if (reply == null) {
                            // Status 604 with an empty body, which the service must read as "no
                            // newer version".
                            answer = "HTTP/1.1 604 Newest\r\nContent-Length: 0\r\nConnection: close\r\n\r\n";
                        } else {
                            byte[] body = reply.getBytes("UTF-8");
                            // Content-Length counts the body's UTF-8 bytes, not its characters;
                            // the body is then sent in the same string as the head.
                            answer = "HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + body.length
                                    + "\r\nConnection: close\r\n\r\n" + reply;
                        }
                        OutputStream out = s.getOutputStream();
                        out.write(answer.getBytes("UTF-8"));
                        out.flush();
                    } catch (Exception e) {
                        // server closed
                    }
                }
            }
        });
        // Daemon, so a thread blocked in accept cannot keep the JVM running.
        t.setDaemon(true);
        t.start();
        // Each test starts with the normal upgrade address; aMovedUpgradeAddressIsFollowed
        // replaces it afterwards.
        upgradeAt("/update.xml");
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /** The server's config links name the upgrade address. */
    private void upgradeAt(String path) {
        // The service looks for the link whose rel is "pris_upgrade"; its href points at this
        // server.
        Link link = new Link();
        link.setAttribute("rel", "pris_upgrade");
        link.setAttribute("href", "http://127.0.0.1:" + server.getLocalPort() + path);
        LinkedList<Link> links = new LinkedList<Link>();
        links.add(link);
        PrisConfig.saveServiceUrls(app, links, null);
    }

    /** Starts the check from a screen, runs the service and waits for its answer. */
    private Intent check(int requests) throws Exception {
        // A plain Activity takes the settings screen's place; only the service intent it records
        // is used.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        CheckVersionService.startCheck(settings, true);
        // Robolectric records the started service instead of running it, so the test builds and
        // runs the service itself from that intent.
        Intent service = shadowOf(settings).getNextStartedService();
        assertEquals(CheckVersionService.class.getName(), service.getComponent().getClassName());
        // Runs onCreate and onStartCommand with start id 1; the request completes off the test
        // thread, hence the polling below.
        Robolectric.buildService(CheckVersionService.class, service).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        Intent started = null;
        while (System.currentTimeMillis() < end) {
            // Runs whatever has been posted to the main looper, so results handed to the main
            // thread can take effect.
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            // Stops at once on a started activity. A toast alone is not enough until `requests`
            // paths are recorded, so a toast from an earlier check in the same test cannot end a
            // later wait. After 10 s the loop gives up and null is returned.
            if (started != null || (paths.size() >= requests && ShadowToast.getLatestToast() != null)) {
                break;
            }
            Thread.sleep(20);
        }
        return started;
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreen() throws Exception {
        reply = NEWER;
        Intent update = check(1);

        // Exactly one request, the description; nothing is downloaded before the user confirms.
        assertEquals("[/update.xml]", paths.toString());
        assertNotNull(update);
        assertEquals(PRISActivityUpdate.class.getName(), update.getComponent().getClassName());
        assertEquals("9.1.0", update.getStringExtra("version"));
        assertEquals("reader-9.1", update.getStringExtra("name"));
        assertEquals("abc", update.getStringExtra("md5"));

        PRISActivityUpdate screen = Robolectric.buildActivity(PRISActivityUpdate.class, update).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView infoView = (TextView) screen.findViewById(R.id.update_confirm_info);
        String info = infoView.getText().toString();
        // The info text must join version and expv, e.g. 9.1.0 and 3 give 9.1.0.3.
        assertTrue(info, info.contains("9.1.0.3"));
        assertTrue(info, info.contains("new shelf"));
        // isShown and a non-zero size check that layout really placed these views on screen.
        assertTrue(infoView.isShown() && infoView.getWidth() > 0 && infoView.getHeight() > 0);
        View yes = screen.findViewById(R.id.update_confirm_yes);
        assertTrue(yes.isShown() && yes.getWidth() > 0 && yes.getHeight() > 0);
    }

    @Test
    public void noNewerVersionOnlyTellsTheUser() throws Exception {
        reply = SAME;
        assertNull(check(1));
        assertEquals(app.getString(R.string.version_already_newest), ShadowToast.getTextOfLatestToast());

        // Clears the first toast, so the second wait needs a new one.
        ShadowToast.reset();
        reply = null; // 604
        // Two requests, because paths still holds the first check's /update.xml.
        assertNull(check(2));
        assertEquals(app.getString(R.string.version_already_newest), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMovedUpgradeAddressIsFollowed() throws Exception {
        reply = NEWER;
        // The upgrade address now answers 302, so check waits for both /moved and /update.xml.
        upgradeAt("/moved");
        Intent update = check(2);

        assertEquals("[/moved, /update.xml]", paths.toString());
        assertNotNull(update);
        assertEquals("9.1.0", update.getStringExtra("version"));
    }

    /**
     * "Yes" closes the screen and downloads the package the update locates; the download's end
     * clears the download flag. (Its bytes would be kept in the cache under AuthEncoder's digest of
     * the location, which gives null in this build, so the package is not found and the install,
     * which follows a found package, is not reached here.)
     */
    @Test
    public void yesDownloadsTheUpdateInTheBackground() throws Exception {
        // Moves the package location onto this server, so the download hits the /reader branch at
        // /reader-9.1.apk.
        reply = NEWER.replace("http://dl.example", "http://127.0.0.1:" + server.getLocalPort());
        Intent update = check(1);
        // Makes external storage appear mounted and gives StatFs block counts for its directory,
        // so the download has storage to report.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        PRISActivityUpdate screen = Robolectric.buildActivity(PRISActivityUpdate.class, update).setup().get();
        screen.findViewById(R.id.update_confirm_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the screen closes while the update downloads", screen.isFinishing());

        long end = System.currentTimeMillis() + 10000;
        // Waits while the app's download flag is set, idling the main looper so work posted there
        // can run; gives up after 10 s.
        while (PrisApp.getInstance().isUpdateDownloading() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // First the description, then the package, in that order.
        assertEquals("[/update.xml, /reader-9.1.apk]", paths.toString());
        assertFalse("the download's end clears the flag", PrisApp.getInstance().isUpdateDownloading());
    }
}
