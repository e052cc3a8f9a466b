package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.netease.juvpris.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The in-app browser opens a page address it is given (type 40: a plain page) and takes the
 * waiting view away once the page has loaded. Robolectric's WebView fetches nothing, so the test
 * reports the page as loaded the way the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void opensALoopbackPageAndStopsWaitingWhenItHasLoaded() {
        String page = "http://127.0.0.1:8765/help.html";
        Intent intent = BrowserActivity.createIntent(RuntimeEnvironment.getApplication(), page, 0, 40);
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        WebView web = (WebView) activity.findViewById(R.id.webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.pris_wait).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals(View.GONE, activity.findViewById(R.id.pris_wait).getVisibility());
    }
}
