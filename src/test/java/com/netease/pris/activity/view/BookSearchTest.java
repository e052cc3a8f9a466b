package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.BookSearchActivity;
import com.netease.pris.activity.ReadBookActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The reader's search cell finds a word in the book and the tapped hit turns the reader to its page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReadBookTest.FontHeight.class})
public class BookSearchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void searchFindsAWordAndTheHitOpensItsPage() throws Exception {
        // The book opens with the same heading line the other TXT tests use, and each following
        // line is one paragraph.
        StringBuilder text = new StringBuilder("\u7b2c\u4e00\u7ae0 Start\n");
        for (int i = 0; i < 60; i++) {
            // Only i == 50 yields Needle50, so exactly one hit is expected. It must lie beyond the
            // first page, as the assertion below checks.
            text.append(i == 50 ? "Needle" : "Plain").append(i).append(" and some more words to fill the line of the page.\n");
        }
        File book = tmp.newFile("search.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write(text.toString().getBytes("UTF-8"));
        out.close();
        ReadBookActivity reader = ReadBookTest.open(book).get();
        assertTrue(!ReadBookTest.pageText(reader.bookView).contains("Needle"));

        ((GridView) reader.findViewById(R.id.read_book_bottom_bar)).performItemClick(null, 1, 1);
        // The same intent is used later both to build the search screen and to return its result
        // to the reader.
        ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(BookSearchActivity.class.getName(), started.intent.getComponent().getClassName());
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, started.intent).setup().get();
        ((EditText) search.findViewById(R.id.book_search_edit)).setText("Needle");
        search.findViewById(R.id.book_search_local_btn).performClick();
        ListView results = (ListView) search.findViewById(R.id.book_search_result_list);
        // Polls for up to ten seconds. Idling the main looper runs what the search thread posts,
        // and the short sleep gives that thread time to work.
        long end = System.currentTimeMillis() + 10000;
        while ((results.getAdapter() == null || results.getAdapter().getCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, results.getAdapter().getCount());
        // One more idle lays the list out, so its first row can be measured.
        shadowOf(Looper.getMainLooper()).idle();
        TextView hit = (TextView) results.getChildAt(0).findViewById(R.id.book_search_content_tv);
        assertTrue(hit.getText().toString(), hit.getText().toString().contains("Needle50")
                && hit.isShown() && hit.getWidth() > 0 && hit.getHeight() > 0);

        // Tapping the hit closes search with RESULT_OK, and its result intent is passed to the
        // reader unchanged.
        results.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(reader).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String page = ReadBookTest.pageText(reader.bookView);
        assertTrue(page, page.contains("Needle50"));
    }
}
