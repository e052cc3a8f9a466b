/*
 * Opens the book-end screen through BookRecommendActivity.launch with a Subscribe. Opens the
 * offline screen through the intent a failed-download notification carries. Answers are registered
 * on the loopback server before each launch. One test leaves /store/other.json unanswered to reach
 * the fail view. The reward test signs in through the real login screen, so its finally block logs
 * out and restores EASYREAD_HTTPS_URL, keeping the account and address from carrying into later
 * tests.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.AccountStore;
import com.netease.pris.offline.ProcessResult;
import com.netease.pris.protocol.UrlConstants;
import com.netease.service.task.ServiceFacade;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens shown at a book's end and at the end of an offline download, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class BookEndAndOfflineScreensTest extends LoopbackScreenTest {

    @Test
    public void bookEndListsTheServersBooksAndOpensTheOneTapped() throws Exception {
        // guess holds two books and other holds one. Larks is the second guess entry, which the
        // tap below targets.
        answers.put("/store/other.json", "{\"guess\":{\"name\":\"You may like\",\"list\":[{\"id\":\"g1\",\"title\":\"Owls\"},"
                + "{\"id\":\"g2\",\"title\":\"Larks\"}]},\"other\":{\"name\":\"By the author\",\"list\":[{\"id\":\"o1\",\"title\":\"Crows\"}]}}");
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        BookRecommendActivity.launch(reader, new Subscribe("b-8", "Bells"), false);
        BookRecommendActivity end = Robolectric.buildActivity(BookRecommendActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) end.findViewById(R.id.br_listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE;
            }
        });
        // Three book rows after the header views: two guesses and one by the author.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Larks sits one past the first row after the headers. performItemClick gets that position
        // and its adapter id, with no view.
        int larks = list.getHeaderViewsCount() + 1;
        list.performItemClick(null, larks, list.getAdapter().getItemId(larks));
        Intent opened = shadowOf(end).getNextStartedActivity();
        // The started intent carries the tapped book as a parcelable Subscribe under
        // extra_subscribe.
        assertEquals("Larks", ((Subscribe) opened.getParcelableExtra("extra_subscribe")).getTitle());
    }

    @Test
    public void bookEndWithoutAnAnswerOffersToClose() throws Exception {
        // No answer is registered, so the request fails and failView gets set; the test waits for
        // that field rather than for a visibility.
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        BookRecommendActivity.launch(reader, new Subscribe("b-9", "Bells"), false);
        final BookRecommendActivity end = Robolectric.buildActivity(BookRecommendActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return end.failView != null;
            }
        });
        // The fail view's left button must close the screen.
        end.failView.findViewById(R.id.layout_left_button).performClick();
        assertTrue(end.isFinishing());
    }

    /** A signed-in reader rewards the book from its end; back from the reward, the end shows the new reward total. */
    @Test
    public void bookEndShowsTheRewardTotalAfterARewardReturns() throws Exception {
        // Pointing the https address at the plain loopback one lets the server answer the login
        // call too. The saved value is put back in finally.
        String savedHttpsUrl = UrlConstants.EASYREAD_HTTPS_URL;
        UrlConstants.EASYREAD_HTTPS_URL = UrlConstants.EASYREAD_URL;
        try {
            // The first answer gives a total of 3. It is replaced with 4 just before the reward
            // screen returns, so the final wait shows the page asked again.
            answers.put("/store/other.json", "{\"present\":{\"total\":3}}");
            answers.put("/sns/login/login.atom", "{\"userInfo\":{\"userId\":\"u7\",\"urs\":\"ann@example.com\"}}");
            Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
            BookRecommendActivity.launch(reader, new Subscribe("b-8", "Bells"), false);
            final BookRecommendActivity end = Robolectric.buildActivity(BookRecommendActivity.class,
                    shadowOf(reader).getNextStartedActivity()).setup().get();
            final TextView total = (TextView) end.findViewById(R.id.tv_reward_count);
            // The total is only shown once the answer has been applied.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return total.isShown();
                }
            });
            // a guest is sent to sign in first
            end.findViewById(R.id.layout_reward).performClick();
            // The intent the reward tap started is built into a real LoginCollectionActivity and
            // filled in, so sign-in goes through the login screen and the login answer above.
            LoginCollectionActivity login = Robolectric.buildActivity(LoginCollectionActivity.class,
                    shadowOf(end).getNextStartedActivity()).setup().get();
            ((EditText) login.findViewById(R.id.ui_login_name)).setText("ann@example.com");
            ((EditText) login.findViewById(R.id.ui_login_password)).setText("secret");
            login.findViewById(R.id.ui_login_button_login).performClick();
            // Signed in once the service facade no longer reports a guest.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !ServiceFacade.getInstance().isGuest();
                }
            });
            Thread.sleep(600); // past the fast-tap guard
            end.findViewById(R.id.layout_reward).performClick();
            // Swapped before the result is delivered, so the refresh that follows RESULT_OK reads
            // 4.
            answers.put("/store/other.json", "{\"present\":{\"total\":4}}");
            // Delivers RESULT_OK for the reward screen's intent, as a finished reward would.
            shadowOf(end).receiveResult(shadowOf(end).getNextStartedActivity(), Activity.RESULT_OK, null);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // The expected text is the reward-count string formatted with "4", so the
                    // check follows the app's own wording.
                    return end.getString(R.string.book_recommend_reward_count, "4").equals(total.getText().toString());
                }
            });
        } finally {
            // Both the account store and the service facade are logged out so the next test starts
            // as a guest.
            AccountStore.logout();
            ServiceFacade.getInstance().logout();
            UrlConstants.EASYREAD_HTTPS_URL = savedHttpsUrl;
        }
    }

    @Test
    public void failedOfflineDownloadShowsItsResult() {
        // as the notification of a download that failed for want of a network opens it
        Intent intent = NotificationHelper.createOfflineIntent(0, new ProcessResult());
        // The notification id is 0 and the ProcessResult is empty. The screen must stay open
        // rather than finish, and show its end panel.
        PRISActivityOffline offline = Robolectric.buildActivity(PRISActivityOffline.class, intent).setup().get();
        assertFalse(offline.isFinishing());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.offline_end).getVisibility());
        // The title must read the download-failure text.
        assertEquals(offline.getString(R.string.offline_download_failture_text),
                ((TextView) offline.findViewById(R.id.offline_end_title)).getText().toString());
    }
}
