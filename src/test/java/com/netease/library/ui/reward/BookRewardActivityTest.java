package com.netease.library.ui.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.protocol.UrlConstants;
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
 * The book's reward screen asks the service (the loopback that the YUEDU_URL setting names) for the
 * reward page; when the balance is short of the first amount it offers recharge instead of reward, and
 * recharge opens the recharge page.
 */
@RunWith(RobolectricTestRunner.class)
public class BookRewardActivityTest {

    private Loopback server;
    private final String savedUrl = UrlConstants.YUEDU_URL;

    @Before
    public void setUp() throws Exception {
        server = new Loopback();
        Loopback.pointServiceAt(UrlConstants.EASYREAD_URL);
    }

    @After
    public void tearDown() throws Exception {
        Loopback.pointServiceAt(savedUrl);
        server.stop();
    }

    /** Opens the book's reward page as the book page does and waits for its content. */
    private static BookRewardActivity open() throws Exception {
        Activity book = Robolectric.buildActivity(Activity.class).setup().get();
        BookRewardActivity.start(book, "book-7", 1);
        final BookRewardActivity reward = Robolectric.buildActivity(BookRewardActivity.class,
                shadowOf(book).getNextStartedActivity()).setup().get();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reward.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE;
            }
        });
        return reward;
    }

    @Test
    public void aShortBalanceOffersRecharge() throws Exception {
        server.answers.put("/book/present/page.json", "{\"balance\":5,\"nickName\":\"Ann\",\"list\":"
                + "[{\"value\":10},{\"value\":50},{\"value\":100}]}");
        BookRewardActivity reward = open();
        assertTrue(server.asked.toString(), server.asked.contains("/book/present/page.json?id=book-7"));
        assertEquals(View.GONE, reward.findViewById(R.id.bt_reward).getVisibility());
        View recharge = reward.findViewById(R.id.bt_recharge);
        assertEquals(View.VISIBLE, recharge.getVisibility());
        // the amounts draw on the page, with a size
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shownIn(reward.findViewById(R.id.recycler_view), R.id.tv_money, "50"));
        assertTrue(recharge.isShown() && recharge.getWidth() > 0 && recharge.getHeight() > 0);

        recharge.performClick();
        Intent next = shadowOf(reward).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("extra_type", -1));
    }

    /** The page's rank opens the book's fans, listed by the service under their names. */
    @Test
    public void theRankOpensTheFansList() throws Exception {
        server.answers.put("/book/present/page.json", "{\"balance\":50,\"ranking\":3,\"list\":[{\"value\":10}]}");
        server.answers.put("/book/present/fans.json", "{\"ranking\":3,\"list\":[{\"nickName\":\"Ann\",\"fansTitle\":\"Fan\"},"
                + "{\"nickName\":\"Bob\",\"fansTitle\":\"Pal\"}]}");
        BookRewardActivity reward = open();
        reward.findViewById(R.id.tv_rank).performClick();
        final RewardFansActivity fans = Robolectric.buildActivity(RewardFansActivity.class,
                shadowOf(reward).getNextStartedActivity()).setup().get();
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownIn(fans.findViewById(R.id.recycler_view), R.id.tv_nick_name, "Bob");
            }
        });
    }

    /** Back from a reward (here the sign-in it asks a guest for) to the fans list, closing it hands the book page OK. */
    @Test
    public void closingTheFansListAfterARewardReportsIt() throws Exception {
        server.answers.put("/book/present/fans.json", "{\"ranking\":3,\"list\":[{\"nickName\":\"Ann\"}]}");
        Activity book = Robolectric.buildActivity(Activity.class).setup().get();
        RewardFansActivity.start(book, "book-7", 130);
        RewardFansActivity fans = Robolectric.buildActivity(RewardFansActivity.class,
                shadowOf(book).getNextStartedActivity()).setup().get();
        fans.findViewById(R.id.layout_reward).performClick();
        shadowOf(fans).receiveResult(shadowOf(fans).getNextStartedActivity(), Activity.RESULT_OK, null);
        fans.onBackPressed();
        assertTrue(fans.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fans).getResultCode());
    }

    /** Whether a row of the list shows the text in its view of that id on screen, with a size. */
    private static boolean shownIn(View list, int id, String text) {
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            View view = ((ViewGroup) list).getChildAt(i).findViewById(id);
            if (view != null && text.equals(((TextView) view).getText().toString()) && view.isShown()
                    && view.getWidth() > 0 && view.getHeight() > 0) {
                return true;
            }
        }
        return false;
    }
}
