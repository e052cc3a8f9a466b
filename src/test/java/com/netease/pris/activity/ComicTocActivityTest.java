/*
 * Robolectric tests of the comic reading screens. One test opens the chapter list from a reader
 * and checks the list's rows and what a tapped row starts. The other opens a comic at a chapter
 * and drives a two-finger pinch through the activity's touch dispatch, then reads the shown page's
 * zoom. Before each test, external storage is reported as mounted and the shelf data is loaded.
 * The private touch helper builds the one- and two-pointer events that the pinch needs.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.comic.PrisComicActivity;
import com.netease.comic.view.ZoomImage;
import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.activity.view.CartoonPageView;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.service.task.ServiceFacade;
import com.netease.social.activity.Loopback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * The comic's chapter list: it lists the chapters of the comic being read, and a tapped chapter
 * opens the comic there and closes the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicTocActivityTest {

    @Before
    public void mountStorage() {
        // This runs before every test, so each one starts with external storage reported as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PrisApp loads the shelf only in its main process, whose name Robolectric leaves unset
        DataCenter.init(ServiceFacade.getInstance().getUserName());
    }

    @Test
    public void listsTheChaptersOfTheOpenComicAndOpensTheTappedOne() throws Exception {
        // Both helpers come from the reader test. The comic is stored, then opened in a reader
        // whose page view supplies the chapter currently shown.
        Subscribe comic = ReadCartoonActivityTest.storeComic("comic-toc");
        ReadCartoonActivity reader = ReadCartoonActivityTest.open(comic);
        CartoonPageView pageView = reader.findViewById(R.id.cartoon_page_view);

        // Robolectric records the start instead of launching anything, so the recorded intent is
        // replayed into a built list activity on the next lines.
        ComicTocActivity.start(reader, comic, pageView.getCurrentTocChapterId(), Configuration.ORIENTATION_PORTRAIT);
        Intent started = shadowOf(reader).getNextStartedActivity();
        ComicTocActivity toc = Robolectric.buildActivity(ComicTocActivity.class, started).setup().get();
        // The list is reached as the first child of the comicview container, not by an id of its
        // own.
        ListView list = (ListView) ((ViewGroup) toc.findViewById(R.id.comicview)).getChildAt(0);
        // populateItems makes the ListView create its row views without a real layout pass, so
        // getChildAt below returns rows.
        shadowOf(list).populateItems();

        assertEquals(3, list.getCount());
        // Rows are indexed from zero, so this checks the title of the second of the three rows.
        assertEquals("p2.png", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // Index 2 is the third row, expected to open chapter p3. The looper is idled so any work
        // the click posts runs before the checks.
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(toc).getNextStartedActivity();
        // The tapped chapter reaches the comic activity in the extra_chapterid extra, and the list
        // closes itself.
        assertEquals(PrisComicActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("p3", opened.getStringExtra("extra_chapterid"));
        assertTrue(toc.isFinishing());
    }

    /** A pinch on an opened chapter's page zooms by the fingers' spread, also after they nearly meet. */
    @Test
    public void aPinchWhoseFingersNearlyMeetZoomsByTheirSpread() throws Exception {
        // The Subscribe lives only in memory. The epub resource is copied to the container path
        // that the cache manager derives from the comic id and chapter ch1.
        Subscribe comic = new Subscribe("comic-pinch", "Comic");
        ReadCartoonActivityTest.copyResource("/jp/co/welvimex/android/epubviewer/comic.epub",
                new File(CacheManager.getBookContainerPath(comic.getId(), "ch1")));
        // A bare activity is enough to start the reader from. Its recorded start intent is then
        // used to build the reader.
        Activity toc = Robolectric.buildActivity(Activity.class).setup().get();
        PrisComicActivity.startComicAtChapter(toc, comic, 0, "ch1");
        PrisComicActivity reader = Robolectric.buildActivity(PrisComicActivity.class,
                shadowOf(toc).getNextStartedActivity()).setup().get();
        // Idling lets the reader finish the page work it posted before any touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // two fingers 200 px apart close to 5 px, then spread to 205 px: about 1.025 times
        long t = SystemClock.uptimeMillis();
        // On ACTION_DOWN the helper sends only pointer 0 at x 50, so the x1 argument of 50 has no
        // effect here.
        reader.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 50));
        // Pointer index 1 is shifted into the action bits, so the event reports the second finger
        // at x 250 going down, a spread of 200.
        reader.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250));
        // Finger 1 moves to x 55, so the spread shrinks to 5. The next move to x 255 widens it to
        // 205.
        reader.dispatchTouchEvent(touch(t + 20, MotionEvent.ACTION_MOVE, 55));
        reader.dispatchTouchEvent(touch(t + 40, MotionEvent.ACTION_MOVE, 255));
        shadowOf(Looper.getMainLooper()).idle();
        // The reader can hold several ZoomImage views. The loop tries them by increasing index and
        // keeps the first whose parent's left edge is 0.
        ZoomImage page = null;
        for (int n = 0; page == null; n++) {
            ZoomImage z = Loopback.find(reader.getWindow().getDecorView(), ZoomImage.class, n);
            page = ((View) z.getParent()).getLeft() == 0 ? z : null;
        }
        // The page must have its image loaded. The 0.01 tolerance allows for rounding in the 205 /
        // 200 ratio.
        assertNotNull(page.getDrawable());
        assertEquals(1.025f, page.getScale(), 0.01f);
    }

    /** Finger 0 rests at (50, 200), finger 1 is at (x1, 200). */
    private static MotionEvent touch(long time, int action, float x1) {
        // Both pointers are always described, with ids 0 and 1 matching their array indices. Only
        // the count passed to obtain decides how many the event carries.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? 50 : x1;
            at[i].y = 200;
        }
        // ACTION_DOWN carries only pointer 0. Pointer-down and move events carry both pointers.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        // Down time equals event time. The remaining arguments give meta state 0, button state 0,
        // precision 1 on both axes, then device id, edge flags, source and flags all 0.
        return MotionEvent.obtain(time, time, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
