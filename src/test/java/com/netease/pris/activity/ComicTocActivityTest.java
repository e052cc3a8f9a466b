package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.comic.PrisComicActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.CartoonPageView;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.service.task.ServiceFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The comic's chapter list: it lists the chapters of the comic being read, and a tapped chapter
 * opens the comic there and closes the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicTocActivityTest {

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PrisApp loads the shelf only in its main process, whose name Robolectric leaves unset
        DataCenter.init(ServiceFacade.getInstance().getUserName());
    }

    @Test
    public void listsTheChaptersOfTheOpenComicAndOpensTheTappedOne() throws Exception {
        Subscribe comic = ReadCartoonActivityTest.storeComic("comic-toc");
        ReadCartoonActivity reader = ReadCartoonActivityTest.open(comic);
        CartoonPageView pageView = reader.findViewById(R.id.cartoon_page_view);

        ComicTocActivity.start(reader, comic, pageView.getCurrentTocChapterId(), Configuration.ORIENTATION_PORTRAIT);
        Intent started = shadowOf(reader).getNextStartedActivity();
        ComicTocActivity toc = Robolectric.buildActivity(ComicTocActivity.class, started).setup().get();
        ListView list = (ListView) ((ViewGroup) toc.findViewById(R.id.comicview)).getChildAt(0);
        shadowOf(list).populateItems();

        assertEquals(3, list.getCount());
        assertEquals("p2.png", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(toc).getNextStartedActivity();
        assertEquals(PrisComicActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("p3", opened.getStringExtra("extra_chapterid"));
        assertTrue(toc.isFinishing());
    }
}
