package com.netease.pris.activity;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.netease.juvpris.R;
import com.netease.library.ui.reward.BookRewardActivity;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.protocol.UrlConstants;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A free store book's page, opened as the store opens it, with the store and the library service on the loopback. */
@RunWith(RobolectricTestRunner.class)
public class BookInfoPageTest extends LoopbackScreenTest {

    private static final String BOOK = "<entry><id>b-200</id><title>Free Tale</title>"
            + "<pris:entry_status style=\"8\"/><pris:subscribe href=\"/addsub.atom\"/></entry>";
    private final String savedServiceUrl = UrlConstants.YUEDU_URL;

    @Before
    public void pointService() throws Exception {
        Loopback.pointServiceAt(UrlConstants.EASYREAD_URL);
        answers.put("/getsub.atom", feed(BOOK));
    }

    @After
    public void restore() throws Exception {
        ServiceFacade.getInstance().loginWithPassword(null, null);
        Loopback.pointServiceAt(savedServiceUrl);
    }

    /** "Add" puts the book on the shelf; the page says so and its button becomes the shelf book's. */
    @Test
    public void addingTheBookShowsItAdded() throws Exception {
        answers.put("/addsub.atom", feed(BOOK));
        BookInfoActivity info = openBookPage("b-200", "Free Tale");
        Button add = (Button) info.findViewById(R.id.info_bt_subordownload);
        add.performClick();
        // the added book's answer reaches the page 200 ms after the add was queued
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return info.getString(R.string.mall_add_ok_book).equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(ShelfManager.containsBook("b-200"));
        assertEquals(info.getString(R.string.info_book_download), add.getText().toString());
        assertTrue(add.isEnabled() && add.isShown() && add.getWidth() > 0);
    }

    /** When the server does not add the book, the page's button is usable again. */
    @Test
    public void aFailedAddLeavesTheButtonUsable() throws Exception {
        BookInfoActivity info = openBookPage("b-200", "Free Tale");
        Button add = (Button) info.findViewById(R.id.info_bt_subordownload);
        add.performClick();
        waitFor(() -> sent.containsKey("/addsub.atom") && add.isEnabled());
        assertTrue(!ShelfManager.containsBook("b-200") && add.isShown());
    }

    /** An add answered with an error and no book toasts no success and leaves the button usable. */
    @Test
    public void anAddAnsweredWithoutTheBookLeavesTheButtonUsable() throws Exception {
        answers.put("/addsub.atom", feed("<pris:error><pris:reason>1</pris:reason><pris:desc>No</pris:desc></pris:error>"));
        BookInfoActivity info = openBookPage("b-200", "Free Tale");
        Button add = (Button) info.findViewById(R.id.info_bt_subordownload);
        String label = add.getText().toString();
        add.performClick();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return sent.containsKey("/addsub.atom") && add.isEnabled();
        });
        assertNotEquals(info.getString(R.string.mall_add_ok_book), ShadowToast.getTextOfLatestToast());
        assertEquals(label, add.getText().toString());
        assertTrue(add.isShown() && add.getWidth() > 0);
    }

    /** With fans served, the page shows its reward entry, and a tap on it opens the reward page. */
    @Test
    public void theRewardEntryOpensTheRewardPage() throws Exception {
        answers.put("/book/present/simple.json", "{\"list\":[{\"nickName\":\"Ann\",\"userId\":7}]}");
        ServiceFacade.getInstance().loginWithPassword("ann@example.com", "session-1");
        BookInfoActivity info = openBookPage("b-200", "Free Tale");
        View reward = info.findViewById(R.id.tv_reward);
        waitFor(() -> reward.isShown() && reward.getWidth() > 0);
        reward.performClick();
        assertEquals(BookRewardActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /** A local book's page, opened as the comic reader opens a local book's page, takes a tap on its download button and still reads the book. */
    @Test
    public void aLocalBooksPageTakesItsDownloadTapAndReads() throws Exception {
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        File file = new File(Environment.getExternalStorageDirectory(), "local.txt");
        FileWriter writer = new FileWriter(file);
        writer.write("Once upon a time.");
        writer.close();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        SubsInfoActivity.start(reader, LocalBookImportTest.importToShelf(file));
        BookInfoActivity info = Robolectric.buildActivity(BookInfoActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        View download = info.findViewById(R.id.info_bt_subordownload);
        assertTrue(download.isShown());
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        info.findViewById(R.id.info_btread).performClick();
        assertEquals(ReadBookActivity.class.getName(),
                shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
