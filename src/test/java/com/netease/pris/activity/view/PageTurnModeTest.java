/*
 * Opens the test EPUB and, for each page-turn button in turn, clicks it, checks the mode value
 * stored in the reader's settings and turns a page. Each turn must give new text that starts with
 * a numbered Alpha or Omega paragraph.
 */
package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivityBookSetting;
import com.netease.pris.activity.ReadBookActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The page turn buttons of the reader's settings switch the turn (none, curl, slide) and keep the choice. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReadBookTest.FontHeight.class})
public class PageTurnModeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachTurnModeTurnsToTheNextPage() throws Exception {
        ReadBookActivity activity = ReadBookTest.open(ReadBookTest.writeEpub(tmp.newFile("book.epub"))).get();
        // Each pair is a button id and the stored mode it must give: none 0, simulation 3,
        // translation 2.
        int[][] modes = {{R.id.book_page_turn_none, 0}, {R.id.book_page_turn_simulation, 3}, {R.id.book_page_turn_translation, 2}};
        String before = ReadBookTest.pageText(activity.bookView);
        for (int[] mode : modes) {
            activity.findViewById(mode[0]).performClick();
            assertEquals(mode[1], PRISActivityBookSetting.getTurnPageMode(activity));
            ReadBookTest.turnPage(activity.bookView);
            String after = ReadBookTest.pageText(activity.bookView);
            // Omega is accepted because the turns may pass the end of chapter one into chapter
            // two.
            assertTrue(after, !after.equals(before) && (after.startsWith("Alpha") || after.startsWith("Omega")));
            // Each mode's page is compared with the page the previous mode left.
            before = after;
        }
    }
}
