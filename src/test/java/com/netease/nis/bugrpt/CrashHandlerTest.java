/*
 * Swaps the crash reporter's network client for one that keeps any posted body containing
 * catchedexception. The test then reports an exception and waits on a latch for that post. The
 * default uncaught-exception handler found when the test object is built is put back after each
 * test, since the reporter set up at app start may replace it.
 */
package com.netease.nis.bugrpt;

import static org.junit.Assert.assertTrue;

import com.netease.nis.bugrpt.user.AbstractNetClient;
import com.netease.pris.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A caught exception handed to the crash reporter that the app sets up at its start reaches the
 * server as a report that names the app's protocol version.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void caughtExceptionIsPosted() throws Exception {
        // Creates the application so its startup work, including the reporter's setup, runs before
        // the client is swapped in.
        RuntimeEnvironment.getApplication();

        final CountDownLatch posted = new CountDownLatch(1);
        final StringBuilder body = new StringBuilder();
        CrashHandler.setNetClient(new AbstractNetClient() {
            @Override
            public int post(String url, byte[] data, String contentType) {
                String text = new String(data);
                // Other posts are answered 200 but ignored; only a catchedexception body is kept
                // and releases the latch.
                if (text.contains("catchedexception")) {
                    body.append(text);
                    posted.countDown();
                }
                return 200;
            }
        });

        CrashHandler.uploadCatchedException(new IllegalStateException("shelf sync broke"));

        // The post may come from another thread, so the test waits up to 5 seconds rather than
        // checking at once.
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        assertTrue(body.toString().contains("shelf sync broke"));
        assertTrue(body.toString().contains("\"version\":\"" + Config.protocolVersion + "\""));
    }
}
