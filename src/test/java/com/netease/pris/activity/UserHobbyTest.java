/*
 * Runs the hobby settings screen against a Loopback server that answers by path and records each
 * asked path with its request body in parallel lists. Each test logs a user in, loads the user's
 * words and the full word list, moves words between the two grids by tapping and saves. It then
 * reads the JSON body posted to /setHeadlineWords.atom through the shared index of asked and
 * bodies. The first test checks a moved word is reported as deleted and the screen finishes with
 * OK; the second checks that a word moved out and back is posted with neither loss nor deletion.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hobby settings: the screen lists the user's words and the other words from the (loopback) server;
 * tapping one of the user's words moves it away, and saving posts the change and closes with OK.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHobbyTest {

    /**
     * A fresh server per test, stopped in tearDown, so answers and recorded requests do not carry
     * over.
     */
    private Loopback server;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        // Logs a user in so the screen's requests are made for an account.
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
    }

    @After
    public void tearDown() {
        // Logs out with null credentials so later tests start without a user.
        ServiceFacade.getInstance().loginWithPassword(null, null);
        server.stop();
    }

    @Test
    public void movingAWordAndSavingPostsTheChange() throws Exception {
        // The other words are all words minus the user's: three minus two leaves travel, so the
        // second grid holds one.
        server.answers.put("/getHeadlineWords.atom", "{\"myWords\":[\"poems\",\"war\"],\"allWords\":[\"poems\",\"war\",\"travel\"]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserHobbyActivity.start(host);
        final UserHobbyActivity hobby = Robolectric.buildActivity(UserHobbyActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        final ListView list = (ListView) hobby.findViewById(R.id.listview);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two list rows: the user's grid first, then the other words.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        GridView mine = (GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.hobbys);
        GridView others = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.hobbys);
        assertEquals(2, mine.getAdapter().getCount());
        assertEquals(1, others.getAdapter().getCount());
        // Measure and layout make the GridView create child views; without them getChildAt would
        // return null.
        mine.measure(0, 0);
        mine.layout(0, 0, 480, 400);
        // Child 1 is war; tapping it moves it to the other grid, so the counts go from 2 and 1 to
        // 1 and 2.
        mine.getChildAt(1).performClick();
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals(2, others.getAdapter().getCount());

        // This header view saves the change.
        hobby.findViewById(R.id.head_text_num).performClick();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hobby.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(hobby).getResultCode());
        // asked and bodies share their indexes, so the path's position finds its body.
        int at = server.asked.indexOf("/setHeadlineWords.atom");
        assertTrue(server.asked.toString(), at >= 0);
        // poems stays the user's and war, moved away, is listed as deleted.
        assertEquals("{\"myWords\":[\"poems\"],\"deleted\":[\"war\"]}", server.bodies.get(at));
    }

    /** A word moved away and back again is saved as one of the user's words, not as deleted too. */
    @Test
    public void aWordMovedAwayAndBackIsNotDeleted() throws Exception {
        // All words equal the user's, so the other grid starts empty.
        server.answers.put("/getHeadlineWords.atom", "{\"myWords\":[\"poems\",\"war\"],\"allWords\":[\"poems\",\"war\"]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserHobbyActivity.start(host);
        final UserHobbyActivity hobby = Robolectric.buildActivity(UserHobbyActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        final ListView list = (ListView) hobby.findViewById(R.id.listview);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        GridView mine = (GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.hobbys);
        mine.measure(0, 0);
        mine.layout(0, 0, 480, 400);
        // Moves war out; it becomes the other grid's only child, index 0.
        mine.getChildAt(1).performClick();
        GridView others = (GridView) list.getAdapter().getView(1, null, list).findViewById(R.id.hobbys);
        others.measure(0, 0);
        others.layout(0, 0, 480, 400);
        // Tapping other-grid child 0 moves war back, restoring the user's grid to two words.
        others.getChildAt(0).performClick();
        assertEquals(2, mine.getAdapter().getCount());

        hobby.findViewById(R.id.head_text_num).performClick();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.asked.contains("/setHeadlineWords.atom");
            }
        });
        // Both words are still the user's and deleted is empty, so the round trip leaves no
        // deletion.
        assertEquals("{\"myWords\":[\"poems\",\"war\"],\"deleted\":[]}",
                server.bodies.get(server.asked.indexOf("/setHeadlineWords.atom")));
    }
}
