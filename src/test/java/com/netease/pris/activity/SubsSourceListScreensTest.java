package com.netease.pris.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.protocol.UrlConstants;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The source list opened from a sub-category, against the loopback server. */
@RunWith(RobolectricTestRunner.class)
public class SubsSourceListScreensTest extends LoopbackScreenTest {

    /** A tapped row waits with a spinner, even when redrawn, and shows added once the server confirms. */
    @Test
    public void addingASourceShowsItAdded() throws Exception {
        answers.put("/cat/mini.atom", feed("<entry><id>s1</id><title>Tech Daily</title></entry>"));
        answers.put("/addsub.atom", feed("<entry><id>s1</id><title>Tech Daily</title></entry>"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SubsSourceListActivity.launch(home, "Mini", UrlConstants.EASYREAD_URL + "/cat/mini.atom");
        SubsSourceListActivity page = Robolectric.buildActivity(SubsSourceListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.subs_listv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_sub_add).performClick();
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list)
                .findViewById(R.id.pb_sub_progress_wait).getVisibility());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // an answer under 200 ms old is posted delayed to 200 ms; the paused looper's clock must pass it
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return list.getAdapter().getView(0, null, list).findViewById(R.id.rl_sub_added).getVisibility() == View.VISIBLE;
            }
        });
    }
}
