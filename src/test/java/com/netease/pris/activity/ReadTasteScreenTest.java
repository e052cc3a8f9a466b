package com.netease.pris.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.juvpris.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The self page's reading-taste entry lists the interests the server keeps for the user, a row each,
 * and sends the user's choice when the screen is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTasteScreenTest extends LoopbackScreenTest {

    @Test
    public void tasteListsTheServersInterests() throws Exception {
        answers.put("/store/getUserReadTaste.json", "{\"read\":[{\"name\":\"Boys\",\"id\":\"p1\",\"node\":"
                + "[{\"name\":\"Wuxia\",\"id\":\"c1\",\"select\":true}]}]}");
        Activity self = Robolectric.buildActivity(Activity.class).setup().get();
        PRISActivityReadTaste.start(self, true, null);
        final PRISActivityReadTaste taste = Robolectric.buildActivity(PRISActivityReadTaste.class,
                shadowOf(self).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return taste.nodes != null;
            }
        });
        assertEquals("Wuxia", taste.nodes.get(1).getName());
        final RecyclerView list = (RecyclerView) taste.findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        // the reset header, the group and its category, each a row of its own
        View category = list.getChildAt(2);
        assertTrue(shows(category, "Wuxia"));
        assertTrue(category.isShown() && category.getHeight() > 0 && category.getTop() > list.getChildAt(1).getTop());

        // a tap on the category drops it; the header's back shape sends the choice and closes the screen
        category.findViewById(R.id.tv_name).performClick();
        View back = taste.findViewById(R.id.head_image);
        assertTrue(back.isShown() && back.getWidth() > 0);
        back.performClick();
        assertTrue(taste.isFinishing());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent.containsKey("/store/setUserReadTaste.json");
            }
        });
        String choice = sent.get("/store/setUserReadTaste.json");
        assertTrue(choice, choice.contains("p1") && !choice.contains("c1"));
    }
}
