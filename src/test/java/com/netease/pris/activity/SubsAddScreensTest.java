/*
 * Drives the add-subscription screen and the offline download screens under Robolectric. Server
 * answers are registered by request path in the inherited answers map, and what the app sent is
 * read back from sent. The first test follows one source from the category list through
 * subscribing, storage in the content provider and unsubscribing. The second seeds two
 * subscriptions, checks one for offline reading, fakes a mounted card and a Wi-Fi connection, and
 * expects the download button to start the offline download service. Conditions are polled with
 * waitFor because the screens fill in only after setup returns.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.provider.TmpMySubscribeColumns;
import com.netease.service.task.ServiceFacade;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding subscriptions and fetching them for offline reading, against the loopback server. */
@RunWith(RobolectricTestRunner.class)
public class SubsAddScreensTest extends LoopbackScreenTest {

    /**
     * The add screen lists the first category's sources; adding one sends it, stores it and shows it added;
     * unsubscribing it shows its add button again once the server answers.
     */
    @Test
    public void addingASourceSendsTheSubscription() throws Exception {
        // The category feed's alternate link points the screen at the second answer, so the add
        // screen's list comes from /cat/news.atom.
        answers.put("/common/node.atom", feed("<entry><id>c1</id><title>News</title>"
                + "<link rel=\"alternate\" href=\"/cat/news.atom\"/></entry>"));
        // Two sources, so the wait below can tell a loaded list (count 2) from an empty or partial
        // one.
        answers.put("/cat/news.atom", feed("<entry><id>s1</id><title>Tech Daily</title></entry>"
                + "<entry><id>s2</id><title>Sport Daily</title></entry>"));
        // The add request is answered with the same entry, which is what ends up stored for the
        // user.
        answers.put("/addsub.atom", feed("<entry><id>s1</id><title>Tech Daily</title></entry>"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // launch only starts the activity from home; the next line builds the real page from the
        // intent Robolectric recorded.
        SubsAddActivity.launch(home);
        SubsAddActivity page = Robolectric.buildActivity(SubsAddActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) page.findViewById(R.id.subs_listv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is null until the first answer arrives, so it is checked before its
                // count.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        assertTrue(shows(list.getAdapter().getView(0, null, list), "Tech Daily"));
        // Row 0 is Tech Daily, s1, so this click must produce an add request naming s1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_sub_add).performClick();
        // the server's answer is stored as the user's subscription
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls the provider for a row with uid s1; a count of exactly 1 also rules out a
                // duplicate insert.
                Cursor stored = RuntimeEnvironment.getApplication().getContentResolver().query(
                        TmpMySubscribeColumns.CONTENT_URI, null, "uid=?", new String[] {"s1"}, null);
                try {
                    return stored.getCount() == 1;
                } finally {
                    // Closed in finally so each poll releases its cursor even when the count check
                    // fails.
                    stored.close();
                }
            }
        });
        // The sent body doubles as the failure message, so a mismatch shows what was actually
        // posted.
        assertTrue(sent.get("/addsub.atom"), sent.get("/addsub.atom").matches(".*<entry><id>s1</id>.*</entry>.*"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // an answer under 200 ms old is posted delayed to 200 ms; the paused looper's clock must pass it
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return list.getAdapter().getView(0, null, list).findViewById(R.id.rl_sub_added).getVisibility() == View.VISIBLE;
            }
        });
        // Row 1 (s2) was not touched and must still offer its add button.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.rl_sub_add).getVisibility());
        // Registered before the click so the unsubscribe request finds an answer waiting.
        answers.put("/delsub.atom", feed("<entry><id>s1</id></entry>"));
        // Uses the on-screen row rather than a fresh adapter view, so the click reaches the view
        // the list actually shows.
        list.getChildAt(0).findViewById(R.id.rl_sub_added).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                View add = list.getChildAt(0).findViewById(R.id.rl_sub_add);
                // The request alone is not enough; the add button must also be shown and laid out
                // (width above 0) again.
                return sent.containsKey("/delsub.atom") && add.isShown() && add.getWidth() > 0;
            }
        });
    }

    /** The sources checked in the offline settings are what the offline screen's download button fetches. */
    @Test
    public void downloadButtonStartsTheOfflineDownload() throws Exception {
        // Both rows are written under the current user's name, since offline counts are looked up
        // per account.
        Application app = RuntimeEnvironment.getApplication();
        for (String uid : new String[] {"s1", "s2"}) {
            ContentValues row = new ContentValues();
            row.put("uid", uid);
            row.put("title", "Source " + uid);
            row.put("account", ServiceFacade.getInstance().getUserName());
            row.put("seq", 1);
            app.getContentResolver().insert(TmpMySubscribeColumns.CONTENT_URI, row);
        }
        final OfflineDownloadMgrActivity settings = Robolectric.buildActivity(OfflineDownloadMgrActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The settings screen builds one preference per subscription, keyed by its uid,
                // after setup; null means not built yet.
                return settings.findPreference("s1") != null;
            }
        });
        Preference s1 = settings.findPreference("s1");
        // Calls the change listener directly with true, as a tick of the s1 box would.
        s1.getOnPreferenceChangeListener().onPreferenceChange(s1, true);
        // Only s1 was checked, so exactly one of the two stored subscriptions counts as offline.
        assertEquals(1, SubscribeDbManager.countOfflineSubscribes(app, ServiceFacade.getInstance().getUserName()));

        // A mounted card, an active Wi-Fi network and no mobile network set the conditions under
        // which the download is expected to start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the app hears it is on Wi-Fi
        // Runs the main looper so the connectivity broadcast is delivered before the offline
        // screen opens.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices(); // the network change also starts the push service
        OfflineDownloadInfoList offline = Robolectric.buildActivity(OfflineDownloadInfoList.class).setup().get();
        offline.findViewById(R.id.download_progress).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedService below still returns it.
                return shadowOf(app).peekNextStartedService() != null;
            }
        });
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PRISServiceOfflineDownload.class.getName(), started.getComponent().getClassName());
        // Compares with the action createStartIntent builds, so the test follows that method
        // rather than a copied string.
        assertEquals(PRISServiceOfflineDownload.createStartIntent(app).getAction(), started.getAction());
    }
}
