/*
 * Runs HmcpVideoView inside a Robolectric activity against a local CloudGameServer. Each test
 * initialises HmcpManager, hosts the view, sets a user and calls play, then waits until the server
 * has recorded the play actions. It then pushes an access-socket frame carrying the video, audio
 * and input addresses, and the view connects the input socket. HostActivity, as the
 * HmcpPlayerListener, logs success and later messages as strings in events. The second test runs
 * under Locale.GERMANY, gives the view a surface and sends a touch, checking that the coordinates
 * reach the server with dots as decimal separators.
 */
package com.privilin.hmcp;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.privilin.hmcp.beans.Message;
import com.privilin.hmcp.beans.UserInfo;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnInitCallBackListener;
import com.privilin.hmcp.enums.NetWorkState;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.request.ManagerFactory;
import com.privilin.hmcp.utils.DeviceUtils;
import com.privilin.hmcp.widgets.HmcpVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud game's video view in a host activity, against the stand-in access server: play()
 * requests a device and the cloud service, the stream address from the access socket starts
 * playback over the game's input socket, and the app hears of it and of the service's messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudGameViewTest {
    /**
     * Made anew in each setUp; its HTTP address goes into the app meta-data and its /input address
     * into the pushed frames.
     */
    private CloudGameServer server;

    /**
     * Public and static so Robolectric can instantiate it by reflection; each listener callback
     * appends one line to events, and tests look for exact strings such as "success" or "message
     * hello app".
     */
    public static class HostActivity extends Activity implements HmcpPlayerListener {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onMessage(Message message) {
            events.add("message " + message.payload);
        }

        @Override
        public void onSceneChanged(String sceneMessage) {
            events.add("scene " + sceneMessage);
        }

        @Override
        public void onNetworkChanged(NetWorkState state) {
            events.add("network " + state);
        }
    }

    /**
     * Same preparation as in CloudGameTest: key, channel and server URL in the package meta-data,
     * and AppConfig.serverUrl cleared.
     */
    @Before
    public void setUp() throws Exception {
        server = new CloudGameServer();
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        Bundle metaData = new Bundle();
        metaData.putString("HMCP_ACCESS_KEY_ID", "test-key");
        metaData.putString("HMCP_CHANNEL_ID", "test-channel");
        metaData.putString("HMCP_SERVER_URL", server.httpUrl());
        info.applicationInfo.metaData = metaData;
        AppConfig.serverUrl = null;
    }

    @After
    public void tearDown() throws Exception {
        ManagerFactory.releaseSocketManager();
        ManagerFactory.releaseCloudManager();
        ManagerFactory.clearVolleyManager();
        server.close();
    }

    @Test
    public void playRequestsADeviceAndStartsTheStreamOnTheInputSocket() throws Exception {
        final String[] init = new String[1];
        HmcpManager.getInstance().init(RuntimeEnvironment.getApplication(), new OnInitCallBackListener() {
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
        // setup() takes the activity through create, start and resume, so the view added next is
        // attached to a live window.
        final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        HmcpVideoView videoView = new HmcpVideoView(host);
        FrameLayout root = new FrameLayout(host);
        root.addView(videoView);
        host.setContentView(root);
        UserInfo user = new UserInfo();
        user.userId = "user-1";
        user.userToken = "token-1";
        // Set before play, matching the order CloudGameTest uses with setUserInfo and startPlay.
        videoView.setUserInfo(user);

        // Takes the same session values as CloudGameTest's startPlay.
        videoView.play(ScreenOrientation.LANDSCAPE, 600000, 1, 42, "game", "ctoken", "extra", 5000f);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.actions.contains(201);
            }
        });
        // Play sends the same four actions that init and startPlay send in CloudGameTest, yet
        // success is not reported because no stream address has arrived.
        assertEquals(Arrays.asList(104, 108, 102, 201), server.actions);
        assertFalse(host.events.contains("success"));

        // the access socket brings the stream address; the view connects the game's input socket
        server.push("{\"type\":2,\"payload\":\"{\\\"operation\\\":5,\\\"data\\\":{"
                + "\\\"videoUrl\\\":\\\"rtmp://127.0.0.1/v\\\",\\\"audioUrl\\\":\\\"rtmp://127.0.0.1/a\\\","
                + "\\\"inputUrl\\\":\\\"" + server.wsUrl("/input") + "\\\"}}\"}");
        // Success is reported only after the view has taken the frame's addresses; its input URL
        // points at the server's /input path.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.events.contains("success");
            }
        });

        // a message of the cloud service for the app reaches the app
        server.push("{\"type\":4,\"ack\":0,\"payload\":\"hello app\"}");
        // The payload of a type-4 frame reaches onMessage unchanged, so the event reads "message
        // hello app".
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.events.contains("message hello app");
            }
        });
        // Stops playback before tearDown releases the managers and closes the server.
        videoView.stop();
    }

    /** On a device whose language writes decimals with a comma, a touch still reaches the game as x,y. */
    @Test
    public void aTouchReachesTheGameAsTwoCoordinatesInAGermanLocale() throws Exception {
        // The default locale is saved and restored in finally, so later tests keep their own
        // number formatting.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            HmcpManager.getInstance().init(RuntimeEnvironment.getApplication(), new OnInitCallBackListener() {
                public void success() {
                }

                public void fail(String errorMessage) {
                }
            });
            // Waits only for action 108 to reach the server; the init callbacks are empty, so
            // their result is not checked.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return server.actions.contains(108);
                }
            });
            final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            HmcpVideoView videoView = new HmcpVideoView(host);
            host.setContentView(videoView);
            // the device gives the video its surface
            TextureView surface = (TextureView) videoView.getChildAt(0);
            surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1920, 1080);
            UserInfo user = new UserInfo();
            user.userId = "user-1";
            user.userToken = "token-1";
            videoView.setUserInfo(user);
            videoView.play(ScreenOrientation.LANDSCAPE, 600000, 1, 42, "game", "ctoken", "extra", 5000f);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return server.actions.contains(201);
                }
            });
            server.push("{\"type\":2,\"payload\":\"{\\\"operation\\\":5,\\\"data\\\":{"
                    + "\\\"videoUrl\\\":\\\"rtmp://127.0.0.1/v\\\",\\\"audioUrl\\\":\\\"rtmp://127.0.0.1/a\\\","
                    + "\\\"inputUrl\\\":\\\"" + server.wsUrl("/input") + "\\\"}}\"}");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return host.events.contains("success");
                }
            });

            // The touch is given in screen pixels, a quarter across and half down, and the view is
            // expected to send it as 0.2500,0.5000.
            Point screen = new Point();
            DeviceUtils.getRealScreenSize(host, screen);
            videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    screen.x / 4f, screen.y / 2f, 0));
            // Under the German locale a formatter using the default locale would write 0,2500; the
            // expected text has dots and four decimals for both coordinates.
            assertEquals("mouse:1:0.2500,0.5000", server.inputMessages.poll(5, TimeUnit.SECONDS));
            videoView.stop();
        } finally {
            Locale.setDefault(saved);
        }
    }

    /**
     * Same polling helper as in CloudGameTest: idle the main looper, check, sleep 10 ms, for up to
     * 10 seconds, then fail.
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
