/*
 * Inherits answers, feed, waitFor and shows from LoopbackScreenTest. The test registers an atom
 * answer for /getAppRecomm.atom, starts the screen from a plain activity and waits until the list
 * is visible. It then checks the first row and clicks it. The app's package is expected not to be
 * installed, so the click should start an ACTION_VIEW intent for its href.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.netease.juvpris.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The self page's app recommendations: the screen hears the recommend task's answer from the
 * loopback server, lists its apps, and a tap on an app that is not installed opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRecommendTest extends LoopbackScreenTest {

    @Test
    public void listsTheServersAppsAndOpensOne() throws Exception {
        // One app with a title, a packageName and an href; the href is what the click must open.
        answers.put("/getAppRecomm.atom", feed("<pris:notification time=\"1\"><pris:app title=\"Mail\""
                + " packageName=\"com.example.mail\" href=\"http://127.0.0.1/mail\"/></pris:notification>"));
        Activity self = Robolectric.buildActivity(Activity.class).setup().get();
        AppRecommendActivity.start(self);
        final AppRecommendActivity page = Robolectric.buildActivity(AppRecommendActivity.class,
                shadowOf(self).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.app_list);
        // The list only becomes visible once the answer arrives, so the test waits on that rather
        // than on a fixed time.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        // Row 0 is built straight from the adapter, not taken from the laid-out children.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(true, shows(row, "Mail"));

        // Position 0 and id 0 match the single app in the answer.
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/mail", open.getDataString());
    }
}
