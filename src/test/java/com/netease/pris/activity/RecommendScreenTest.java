/*
 * Checks what the recommend screen's "next" button does, using a two-category interest list served
 * by the loopback answers map. Each test fills in the item's "checked" flag before the screen
 * opens. When the item is pre-picked, "next" starts the main grid and posts the pick to a second
 * recording server. When nothing is picked, it shows a toast and starts nothing. Each test calls
 * open() first: it installs the answer, starts the screen from a host activity as start() would,
 * and waits for loading to finish.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.social.activity.Loopback;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The recommended interests a new reader picks from, fed by the loopback server. */
@RunWith(RobolectricTestRunner.class)
public class RecommendScreenTest extends LoopbackScreenTest {

    /**
     * Only the Sport item (n2) carries the flag, and open() swaps in its value: "1" pre-picks it
     * and "0" leaves it unpicked.
     */
    private static final String INTERESTS = "{\"resCode\":0,\"list\":[{\"category\":\"news\",\"items\":["
            + "{\"id\":\"n1\",\"title\":\"Tech\"},{\"id\":\"n2\",\"title\":\"Sport\",\"checked\":CHECKED}]},"
            + "{\"category\":\"book\",\"items\":[{\"id\":\"k1\",\"title\":\"Fantasy\"}]}]}";

    private RecommendActivity open(String checked) throws Exception {
        answers.put("/getRecomCategory.atom", INTERESTS.replace("CHECKED", checked));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RecommendActivity.start(home, false);
        final RecommendActivity page = Robolectric.buildActivity(RecommendActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The progress bar turning GONE is taken as the sign that the served interests are on
        // screen.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.sub_waiting_progressbar).getVisibility() == View.GONE;
            }
        });
        return page;
    }

    /**
     * The server's interests are shown; with one picked (the server pre-picks it), "next" sends the
     * pick to the server and goes on home.
     */
    @Test
    public void pickedInterestIsSentAndLeadsHome() throws Exception {
        RecommendActivity page = open("1");
        assertEquals(View.VISIBLE, page.findViewById(R.id.sub_dotIndex).getVisibility());
        final Loopback picks = new Loopback(); // a recording server for what "next" sends
        try {
            page.findViewById(R.id.next_button).performClick();
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(MainGridActivity.class.getName(), next.getComponent().getClassName());
            // The pick is sent off the main thread, so the test waits until the recording server
            // has seen a request.
            Loopback.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !picks.asked.isEmpty();
                }
            });
            assertEquals("[/subRecomCategory.atom]", picks.asked.toString());
            // Only the news category appears, holding n2 alone: Tech is unpicked and the book
            // category has no pick, so neither shows up in the body.
            assertEquals("{\"list\":[{\"category\":\"news\",\"id\":[\"n2\"]}]}", picks.bodies.get(0));
        } finally {
            // Stopping in finally releases the second server even when an assertion above fails.
            picks.stop();
        }
    }

    /** With nothing picked, "next" asks for a pick and stays. */
    @Test
    public void nothingPickedAsksForAPick() throws Exception {
        RecommendActivity page = open("0");
        page.findViewById(R.id.next_button).performClick();
        // A null next intent means the screen started no activity and stayed put.
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.please_pick_one_interest_first_text), ShadowToast.getTextOfLatestToast());
    }
}
