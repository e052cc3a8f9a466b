/*
 * Opens PRISAccount with a name extra and checks what it asks the loopback server and what it
 * shows: the points summary for a named account, a toast when the name is missing, and the balance
 * on the money tab. Each test gets its own server, and answers are put in before the screen opens,
 * since the screen asks as soon as it is set up.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.Link;
import com.netease.pris.config.PrisConfig;
import com.netease.social.activity.Loopback;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account screen, opened for the signed-in account's name, asks the (loopback) server for
 * that account's points and shows its level and points; opened without a name it asks for one.
 */
@RunWith(RobolectricTestRunner.class)
public class PRISAccountTest {

    private Loopback server;

    @Before
    public void startServer() throws Exception {
        server = new Loopback();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // PrisConfig keeps service links in a static cache that outlives the test; dropping the
        // pris_book entry the money-tab test saved keeps later tests from seeing it.
        java.lang.reflect.Field cache = PrisConfig.class.getDeclaredField("cache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).remove("pris_book");
    }

    /**
     * The name extra is put in as given, null included, and setup runs the screen far enough that
     * its first request starts.
     */
    private PRISAccount open(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PRISAccount.class);
        intent.putExtra("name", name);
        return Robolectric.buildActivity(PRISAccount.class, intent).setup().get();
    }

    @Test
    public void showsTheAccountsPoints() throws Exception {
        server.answers.put("/getPoints.atom", "{\"resCode\":0,\"info\":{\"common\":"
                + "{\"level\":\"3\",\"points\":\"120\",\"nextLevelPointsLeft\":\"30\"}}}");
        // The answer's points should end up in the total row's value and its level in the rank
        // row's.
        PRISAccount account = open("ann@example.com");
        LinearLayout summary = (LinearLayout) account.findViewById(R.id.account_info_jifen_summary);
        final TextView total = (TextView) summary.findViewById(R.id.total).findViewById(R.id.value);
        // The answer arrives off the main thread, so the test polls the total's text instead of
        // reading it at once.
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "120".equals(total.getText().toString());
            }
        });
        assertTrue(server.asked.toString(), server.asked.contains("/getPoints.atom?username=ann%40example.com"));
        assertEquals("3", ((TextView) summary.findViewById(R.id.rank).findViewById(R.id.value)).getText().toString());
        assertEquals(account.getString(R.string.info_total),
                ((TextView) summary.findViewById(R.id.total).findViewById(R.id.key)).getText().toString());
    }

    @Test
    public void withoutANameAsksForOne() {
        // With a null name the screen shows the username_is_empty_text toast during setup, so it
        // is already the latest toast when open returns.
        open(null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.username_is_empty_text),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMoneyTabShowsTheAccountsBalance() throws Exception {
        Link book = new Link();
        book.setAttribute("rel", "pris_book");
        book.setAttribute("href", com.netease.pris.protocol.UrlConstants.EASYREAD_URL);
        // Saves a pris_book link so the money tab has a service URL to ask; stopServer removes it
        // from the cache again.
        PrisConfig.saveServiceUrls(RuntimeEnvironment.getApplication(), new LinkedList<Link>(Arrays.asList(book)), null);
        // The balance comes back as 1234 and must show as 12.34, so the screen divides it by 100;
        // the hongbao total of 5 must show in money_gift.
        server.answers.put("/getRDPC.atom", "<result><r>1234</r><hongbao count=\"2\" total=\"5\"/></result>");
        PRISAccount account = open("ann@example.com");
        // The balance is asked for only once the money tab is tapped, so the wait starts after the
        // click.
        account.findViewById(R.id.ui_account_money).performClick();
        final TextView left = (TextView) account.findViewById(R.id.account_left);
        Loopback.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return left.getText().toString().contains("12.34");
            }
        });
        assertTrue(((TextView) account.findViewById(R.id.money_gift)).getText().toString().contains("5"));
    }
}
