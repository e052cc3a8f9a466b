/*
 * Drives the cloud-game screen against a CloudGameServer run inside the test. setUp writes the
 * access key, channel id and server URL into the app's manifest meta-data, then clears
 * AppConfig.serverUrl. Each test opens GameActivity the way the app does, builds it from the
 * started intent, and polls with waitFor until the expected state appears. The access requests the
 * server answered are read from its private actions list by reflection. tearDown releases the
 * managers that ManagerFactory holds and closes the server, so the next test starts with none.
 */
package com.netease.library.ui.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.CategoryRouter;
import com.privilin.hmcp.AppConfig;
import com.privilin.hmcp.CloudGameServer;
import com.privilin.hmcp.request.ManagerFactory;
import com.privilin.hmcp.request.SocketClient.ConnectionType;
import com.privilin.hmcp.request.SocketManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud-game screen as the app opens it, against the stand-in access server on the loopback
 * (the HMCP_SERVER_URL setting).
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private CloudGameServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new CloudGameServer();
        app = RuntimeEnvironment.getApplication();
        // The shadowed package manager's mutable PackageInfo for this app; replacing
        // applicationInfo.metaData changes what the app reads as its manifest meta-data.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Bundle metaData = new Bundle();
        metaData.putString("HMCP_ACCESS_KEY_ID", "test-key");
        metaData.putString("HMCP_CHANNEL_ID", "test-channel");
        metaData.putString("HMCP_SERVER_URL", server.httpUrl());
        info.applicationInfo.metaData = metaData;
        // A static field, so it is cleared to keep a value from an earlier test from carrying
        // over.
        AppConfig.serverUrl = null;
    }

    @After
    public void tearDown() throws Exception {
        // The socket, cloud and request managers come from static ManagerFactory getters, so they
        // are released after each test along with the server.
        ManagerFactory.releaseSocketManager();
        ManagerFactory.releaseCloudManager();
        ManagerFactory.clearVolleyManager();
        server.close();
    }

    @Test
    public void playsTheGameByItsPackageNameAndStopsItOnFinish() throws Exception {
        GameActivity.start(app, "com.example.game");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
        // 201 is the last expected action, so the test waits for it and then compares the whole
        // list, order included.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return actions().contains(201);
            }
        });
        // device id, configuration, a cloud device for the game, the game on it
        assertEquals(Arrays.asList(104, 108, 102, 201), actions());

        // the stream address comes over the access socket; the player connects the game's input
        final SocketManager sockets = ManagerFactory.getSocketManager(app);
        // The message's payload field is a JSON string that itself holds a JSON object, hence the
        // doubly escaped quotes; its inputUrl points back at this server's /input websocket.
        server.push("{\"type\":2,\"payload\":\"{\\\"operation\\\":5,\\\"data\\\":{"
                + "\\\"videoUrl\\\":\\\"rtmp://127.0.0.1/v\\\",\\\"audioUrl\\\":\\\"rtmp://127.0.0.1/a\\\","
                + "\\\"inputUrl\\\":\\\"" + server.wsUrl("/input") + "\\\"}}\"}");
        // The instance connection is made from the pushed inputUrl, off the main thread, so the
        // test polls for it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sockets.isConnected(ConnectionType.TYPE_INSTANCE);
            }
        });
        // The access socket stays connected once the input socket is up.
        assertTrue(sockets.isConnected(ConnectionType.TYPE_ACCESS));

        // finish() comes first, then the lifecycle runs down to destroy; the test then waits until
        // both sockets report disconnected, and waitFor fails it after 10 s.
        controller.get().finish();
        controller.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !sockets.isConnected(ConnectionType.TYPE_INSTANCE)
                        && !sockets.isConnected(ConnectionType.TYPE_ACCESS);
            }
        });
    }

    @Test
    public void withoutAPackageNameItClosesAndRequestsNothing() throws Exception {
        GameActivity.start(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Runs pending main-thread work and gives background threads 200 ms, so any request that
        // was started would have reached the server before the empty check.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertTrue(activity.isFinishing());
        assertTrue(actions().isEmpty());
    }

    /** A store's game section without the vendor's keys: the player refuses and the screen closes. */
    @Test
    public void withoutTheVendorsKeysTheGameSectionCloses() throws Exception {
        // Only the server URL is set; the access key and channel id are left out.
        Bundle metaData = new Bundle();
        metaData.putString("HMCP_SERVER_URL", server.httpUrl());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        // p_action 220 with a package name as p_id routes from a plain activity to GameActivity.
        CategoryRouter.handleCategoryClick(store,
                new SubCenterCategory(new JSONObject("{\"p_action\":220,\"p_id\":\"com.example.game\"}")));
        GameActivity activity = Robolectric.buildActivity(GameActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(actions().isEmpty());
    }

    /** The access requests the stand-in server has answered (its field is package-private). */
    @SuppressWarnings("unchecked")
    private List<Integer> actions() {
        try {
            // Any reflection failure is rethrown as an AssertionError carrying the cause, so the
            // test fails instead of going on.
            Field field = CloudGameServer.class.getDeclaredField("actions");
            field.setAccessible(true);
            return (List<Integer>) field.get(server);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each round runs pending main-looper tasks before checking, then sleeps 10 ms so background
     * threads can move on; after 10 000 ms it fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
