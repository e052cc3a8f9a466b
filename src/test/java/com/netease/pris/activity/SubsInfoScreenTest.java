/*
 * Opens the info page for a subscription source and checks that the title comes from the passed
 * Subscribe at once while the summary arrives later from the loopback server's /getsub.atom
 * answer.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A subscription source (not a book) opens its own info page, filled from the loopback server. */
@RunWith(RobolectricTestRunner.class)
public class SubsInfoScreenTest extends LoopbackScreenTest {

    /**
     * The source s-9 is answered with a title and a summary; only the summary has to come from the
     * server.
     */
    @Test
    public void sourceInfoShowsTheServersSummary() throws Exception {
        answers.put("/getsub.atom", feed("<entry><id>s-9</id><title>City Radio</title>"
                + "<summary>News from the city, every hour</summary></entry>"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // start records the intent on home; the page is then built from that intent.
        SubsInfoActivity.start(home, new Subscribe("s-9", "City Radio"));
        SubsInfoActivity info = Robolectric.buildActivity(SubsInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Checked without waiting: the title is filled from the Subscribe handed to start, not
        // from the server.
        assertEquals("City Radio", ((TextView) info.findViewById(R.id.subs_or_book_title)).getText().toString());
        final TextView summary = (TextView) info.findViewById(R.id.info_content);
        // The summary appears only once /getsub.atom has been answered, so it is polled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "News from the city, every hour".equals(summary.getText().toString());
            }
        });
    }
}
