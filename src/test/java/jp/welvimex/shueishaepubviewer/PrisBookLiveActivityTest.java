package jp.welvimex.shueishaepubviewer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.data.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The embedded comic viewer as the app opens a downloaded chapter of a comic book: the chapter's
 * container (a comic EPUB) lies in the book's cache dir, and the table of contents starts
 * PrisBookLiveActivity on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrisBookLiveActivityTest {

    @Test
    public void opensTheChapterFromTheTocAndPagesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Subscribe book = new Subscribe("comic-1", "Comic");
        File container = new File(CacheManager.resolveBookFile(book.getId(), "ch1.prisbookcontainer"));
        container.getParentFile().mkdirs();
        copy(PrisBookLiveActivityTest.class.getResourceAsStream("/jp/co/welvimex/android/epubviewer/comic.epub"), container);

        Activity toc = Robolectric.buildActivity(Activity.class).setup().get();
        PrisBookLiveActivity.launchFromChapter(toc, book, 1, "ch1");
        Intent intent = shadowOf(toc).getNextStartedActivity();
        ActivityController<PrisBookLiveActivity> controller =
                Robolectric.buildActivity(PrisBookLiveActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PrisBookLiveActivity activity = controller.get();

        assertNotNull(activity.viewManager.getComic());
        assertEquals(5, activity.viewManager.getPageCount());
        assertEquals(1, activity.viewManager.getCurrentPage());
        activity.showNextPage();
        assertEquals(2, activity.viewManager.getCurrentPage());
        controller.pause().stop().destroy();
    }

    private static void copy(InputStream in, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();
    }
}
