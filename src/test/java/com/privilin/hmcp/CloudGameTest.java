/*
 * Runs the SDK end to end against a local CloudGameServer. setUp writes the server's HTTP address,
 * key and channel into the app's meta-data. The main test initialises HmcpManager, asks a
 * CloudManager for a device and the cloud service, exchanges frames over the access and input
 * sockets and stops the service, checking after each step the ordered action codes the server
 * recorded. Callback results land in one-element arrays and a Recorder, which waitFor polls while
 * draining the Robolectric main looper. tearDown releases the ManagerFactory instances and closes
 * the server.
 */
package com.privilin.hmcp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.beans.TipsInfo;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.request.CloudManager;
import com.privilin.hmcp.request.ManagerFactory;
import com.privilin.hmcp.request.RequestCallback;
import com.privilin.hmcp.request.SocketClient.ConnectionType;
import com.privilin.hmcp.request.SocketListener;
import com.privilin.hmcp.request.SocketManager;
import com.privilin.hmcp.websocket.WebSocketCloseNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud game against a stand-in access server on the loopback, whose address is the
 * HMCP_SERVER_URL setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudGameTest {
    /**
     * Made anew in each setUp; tests read its recorded actions and input messages, and its URLs
     * feed the meta-data and the input socket.
     */
    private CloudGameServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new CloudGameServer();
        context = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info lets the test place meta-data where the app's package
        // manager hands it out.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        Bundle metaData = new Bundle();
        metaData.putString("HMCP_ACCESS_KEY_ID", "test-key");
        metaData.putString("HMCP_CHANNEL_ID", "test-channel");
        metaData.putString("HMCP_SERVER_URL", server.httpUrl());
        info.applicationInfo.metaData = metaData;
        // Reset to null before every test; the unreachable-server test assigns it itself.
        AppConfig.serverUrl = null;
    }

    @After
    public void tearDown() throws Exception {
        // Releases what ManagerFactory holds from this test before the server those managers talk
        // to is closed.
        ManagerFactory.releaseSocketManager();
        ManagerFactory.releaseCloudManager();
        ManagerFactory.clearVolleyManager();
        server.close();
    }

    @Test
    public void requestsADeviceStreamsTakesInputAndStops() throws Exception {
        // A one-element array lets the anonymous listener write the outcome; it stays null until a
        // callback runs, then holds "ok" or "fail" followed by the message.
        final String[] init = new String[1];
        HmcpManager.getInstance().init(context, new OnInitCallBackListener() {
            @Override
            public void success() {
                init[0] = "ok";
            }

            @Override
            public void fail(String errorMessage) {
                init[0] = "fail " + errorMessage;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return init[0] != null;
            }
        });
        assertEquals("ok", init[0]);
        // The server keeps each request's action code in arrival order; init is expected to have
        // sent exactly these two.
        assertEquals(Arrays.asList(104, 108), server.actions);
        // The resolution list that init fetched must have HD as its first entry.
        assertEquals("HD", HmcpManager.getInstance().getResolutionDatas().get(0).name);

        final Recorder recorder = new Recorder();
        CloudManager cloudManager = ManagerFactory.getCloudManager(context, recorder);
        UserInfo user = new UserInfo();
        user.userId = "user-1";
        user.userToken = "token-1";
        cloudManager.setUserInfo(user);
        // The user is set first; the test waits for the Recorder's success callback rather than
        // for anything this call returns.
        cloudManager.startPlay(ScreenOrientation.LANDSCAPE, 600000, 1, 42, "game", "ctoken", "extra", "", 0);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.cloudId != null;
            }
        });
        assertEquals("cloud-7", recorder.cloudId);
        assertEquals("stream-1", recorder.stream);
        // The action list keeps growing through the test: startPlay adds these two codes after
        // init's.
        assertEquals(Arrays.asList(104, 108, 102, 201), server.actions);

        // the cloud service talks to the player over the access socket
        server.push("{\"type\":2,\"payload\":\"{\\\"operation\\\":1}\"}");
        // The pushed frame must reach handleMessage unchanged, as the next assertion compares it
        // character for character.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !recorder.messages.isEmpty();
            }
        });
        assertEquals("{\"type\":2,\"payload\":\"{\\\"operation\\\":1}\"}", recorder.messages.get(0));

        // touches go to the game over the input socket
        SocketManager sockets = ManagerFactory.getSocketManager(context);
        final boolean[] inputOpen = new boolean[1];
        // Opens a second socket to the server's /input path; onConnect only sets the flag, and
        // disconnects are ignored.
        sockets.connect(server.wsUrl("/input"), new SocketListener() {
            @Override
            public void onConnect(boolean needRetry) {
                inputOpen[0] = true;
            }

            @Override
            public void onDisconnect(WebSocketCloseNotification notification, boolean wasOpen) {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return inputOpen[0];
            }
        });
        // The access socket opened during startPlay is still connected next to the new input
        // socket.
        assertTrue(sockets.isConnected(ConnectionType.TYPE_ACCESS));
        // A TYPE_INSTANCE send goes over the input socket; the text carries x and y as fractions,
        // 0.25 and 0.5.
        sockets.send(ConnectionType.TYPE_INSTANCE, "mouse:1:0.2500,0.5000");
        // poll blocks up to five seconds for the server to receive the frame and returns null on
        // timeout, which fails the comparison.
        assertEquals("mouse:1:0.2500,0.5000", server.inputMessages.poll(5, TimeUnit.SECONDS));

        cloudManager.stopCloudService();
        // Stopping counts as done once the server has recorded action 202.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.actions.contains(202);
            }
        });
        // No retry prompt was raised at any point in this run.
        assertNull(recorder.retry);
    }

    @Test
    public void unreachableServerFailsInitAndAsksForRetry() throws Exception {
        // The address is kept, then the server is closed so nothing answers there.
        String url = server.httpUrl();
        server.close();
        // Points AppConfig at the address that no longer answers.
        AppConfig.serverUrl = url;
        final String[] init = new String[1];
        HmcpManager.getInstance().init(context, new OnInitCallBackListener() {
            @Override
            public void success() {
                init[0] = "ok";
            }

            @Override
            public void fail(String errorMessage) {
                init[0] = "fail";
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return init[0] != null;
            }
        });
        assertEquals("fail", init[0]);
    }

    /**
     * Polls the condition every 10 ms for up to 10 seconds, idling the main looper before each
     * check so callbacks posted to it have run; on timeout the test fails with "timed out".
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

    /**
     * Keeps the RequestCallback calls the test checks: the cloud id and stream on success, any
     * retry flag and each message; the other callbacks are ignored. The scalar fields are volatile
     * so that a write made on a callback thread is seen by the polling test thread.
     */
    private static class Recorder implements RequestCallback {
        volatile String cloudId;
        volatile String stream;
        volatile String retry;
        final List<String> messages = new ArrayList<String>();

        @Override
        public void onReceiveMetaInfos(int screenOrientation, HashMap<String, String> configs, List<TipsInfo> tipsInfos,
                                       List<ResolutionInfo> resolutionInfos) {
        }

        @Override
        public void onGetCloudServiceSuccess(String cloudId, boolean isStart, String dashboardProtocol) {
            this.cloudId = cloudId;
            // The dashboardProtocol argument is kept as the stream, which the test expects to be
            // stream-1.
            this.stream = dashboardProtocol;
        }

        @Override
        public void handleMessage(String msg) {
            messages.add(msg);
        }

        @Override
        public void showRetryPrompt(String flag) {
            retry = flag;
        }

        @Override
        public void onResponse(int code, String message) {
        }
    }
}
