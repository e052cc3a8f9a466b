/*
 * Drives the two widget receivers under Robolectric and reads what their placed views show. A
 * shadow of the widget manager turns updates sent for a whole provider into updates of each placed
 * id, so the views made by createWidget change when a receiver updates. Messages reach the widgets
 * from a loopback server that answers the message-list path with a feed. The tests then wait on
 * the large widget's title and check visibility and laid-out sizes, or check that a late image
 * load leaves the paged-to message in place.
 */
package com.netease.pris.appwidget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.msgcenter.MsgCenterHelper;
import com.netease.social.activity.Loopback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A placed widget is updated by its receiver: with no message to show, it shows the empty text.
 * The receiver updates its widgets by component, as the home screen's service applies it to each
 * placed id; Robolectric's manager only applies updates by id, so the test's shadow does that step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppWidgetReceiverTest.ComponentUpdates.class)
public class AppWidgetReceiverTest {

    @Implements(AppWidgetManager.class)
    public static class ComponentUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every id placed for the provider and applies the views to them through the
            // id-based overload.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /** The message store outlives the test: the served messages are deleted again. */
    @After
    public void deleteTheMessages() {
        // Both push ids served by the message tests are removed, so a test that expects no message
        // is not shown the ones an earlier test stored.
        MsgCenterHelper.deleteByPushId("p1");
        MsgCenterHelper.deleteByPushId("p2");
    }

    @Test
    public void placedWidgetShowsTheEmptyStateWithoutMessages() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

        // No answers are set up here, so the widget's first update has only the empty state to
        // show.
        int id = widgets.createWidget(AppWidgetReceiverSmall.class, R.layout.appwidget_layout_small);

        TextView empty = (TextView) widgets.getViewFor(id).findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getText(R.string.appwidget_empty).toString(), empty.getText().toString());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.middle_layout).getVisibility());
    }

    /**
     * The messages that the message list brings show in the placed widgets: the newest one's title, with
     * previous and next; the new-message badge, hidden while no push is new, hides its count with it.
     */
    @Test
    public void placedWidgetsShowTheNewestMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // One small and one large widget, so the layouts of both receivers are checked; ids[1] is
        // the large one.
        int[] ids = {widgets.createWidget(AppWidgetReceiverSmall.class, R.layout.appwidget_layout_small),
                widgets.createWidget(AppWidgetReceiverLarge.class, R.layout.appwidget_layout_large)};
        final View large = widgets.getViewFor(ids[1]);
        Loopback server = new Loopback();
        try {
            // The served feed holds two messages; p2's time 1700000200000 is later than p1's
            // 1700000100000, so p2, titled New books, is the newest and is the title expected
            // below.
            server.answers.put("/getMessage2.atom", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed"
                    + " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pris=\"http://www.163.com/pris/1.0\"><title>M</title>"
                    + "<pris:notification time=\"1700000300000\">" + message("p1", "Welcome", 1700000100000L)
                    + message("p2", "New books", 1700000200000L) + "</pris:notification></feed>");
            // Asks for the push messages, whose answer is expected from the server set up above;
            // the wait ends once the large widget's title reads New books.
            PrisTaskManager.getInstance().requestPushMessages(false);
            Loopback.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "New books".equals(((TextView) large.findViewById(R.id.title)).getText().toString());
                }
            });
        } finally {
            // Stopped in finally, so an exception in the wait does not leave the server running
            // for later tests.
            server.stop();
        }

        // The views from getViewFor belong to no window, so they would report not shown and zero
        // sizes; a started activity gives them a parent and a layout pass.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(home);
        screen.setOrientation(LinearLayout.VERTICAL);
        home.setContentView(screen);
        for (int id : ids) {
            // Height 0 with weight 1 splits the vertical screen evenly between the two widgets, so
            // each one gets a nonzero height.
            screen.addView(widgets.getViewFor(id), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        // Runs the pending layout work on the main looper before the sizes are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            View widget = widgets.getViewFor(id);
            for (int shown : new int[] {R.id.title, R.id.previous, R.id.next}) {
                View view = widget.findViewById(shown);
                assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
            }
            assertEquals("New books", ((TextView) widget.findViewById(R.id.title)).getText().toString());
            assertFalse(widget.findViewById(R.id.textView_news_count).isShown());
        }
    }

    /** A message image that loads after the user paged on does not bring the earlier message back. */
    @Test
    public void lateImageKeepsTheRowThatWasPagedTo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        final View large = widgets.getViewFor(widgets.createWidget(AppWidgetReceiverLarge.class, R.layout.appwidget_layout_large));
        // A 60 by 60 PNG in the cache folder becomes the image of message p2 below, read through a
        // file URL so no network is needed.
        File image = new File(app.getCacheDir(), "widget.png");
        FileOutputStream out = new FileOutputStream(image);
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Loopback server = new Loopback();
        try {
            server.answers.put("/getMessage2.atom", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed"
                    + " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pris=\"http://www.163.com/pris/1.0\"><title>M</title>"
                    + "<pris:notification time=\"1700000300000\">" + message("p1", "Welcome", 1700000100000L)
                    + message("p2", "New books", 1700000200000L).replace("\"uTime\"", "\"img\":\"file://" + image + "\",\"uTime\"")
                    + "</pris:notification></feed>");
            PrisTaskManager.getInstance().requestPushMessages(false);
            Loopback.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "New books".equals(((TextView) large.findViewById(R.id.title)).getText().toString());
                }
            });
        } finally {
            server.stop();
        }
        // Sends the next action straight to a new large receiver, paging from the newest message,
        // New books, to Welcome while p2's image may still be loading.
        new AppWidgetReceiverLarge().onReceive(app, new Intent("com.netease.pris.appwidget.action.next_4_2"));
        // Waits until the image loader has no task left, so the late image has had its chance to
        // update the widget.
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ImageLoader.getInstance().getRequestQueue().getTaskCount() == 0;
            }
        });
        // Runs any update that the image load posted to the main looper before the title is read;
        // the title must still be Welcome.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Welcome", ((TextView) large.findViewById(R.id.title)).getText().toString());
    }

    /**
     * Builds one message element whose content is a JSON object with the push id, title, text and
     * time; the element id and pushId are the same string.
     */
    private static String message(String id, String title, long time) {
        return "<pris:message><id>" + id + "</id><title>" + title + "</title><content type=\"text\">{\"pushId\":\"" + id
                + "\",\"pushTitle\":\"" + title + "\",\"msg\":\"Text of " + title + "\",\"uTime\":" + time + "}</content></pris:message>";
    }
}
