/*
 * Robolectric test of the scan flow started from the local import screen. It writes a small tree
 * under external storage: two book files, a .doc, a file in a hidden folder and an empty pdf. It
 * opens the import screen on that folder, clicks the scan control and builds the scan screen from
 * the recorded intent. It then waits for exactly two results, checks their order and the title
 * count, imports the txt row, and waits for the screen's importing set to drain before checking
 * the shelf database, the row and the progress dialog. The polling helper is shared with the
 * import test.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.FileItemView;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.service.task.ServiceFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The import screen's scan control opens the auto-scan screen, which lists the book files under
 * the folder, sub folders too, and imports one.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAutoScanTest {

    /**
     * Parent folders are created first, so nested paths such as deep/novel.epub work. The file is
     * returned for the path checks.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void scanListsTheBookFilesUnderTheFolderAndImportsTheClickedOne() throws Exception {
        DataCenter.init(ServiceFacade.getInstance().getUserName()); // as in LocalBookImportTest
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "autoscan");
        final File txt = write(new File(folder, "story.txt"), "Chapter 1\nOnce upon a time.\n");
        // The epub's content is not a zip, yet it is expected in the results, so listing goes by
        // file name, not content.
        File epub = write(new File(folder, "deep/novel.epub"), "not really a zip");
        // The .doc, the file under the hidden folder and the empty pdf are all expected to stay
        // out, which the count of 2 below checks.
        write(new File(folder, "notes.doc"), "no book");
        write(new File(folder, ".hidden/secret.txt"), "hidden");
        write(new File(folder, "deep/empty.pdf"), "");

        // the import screen's scan control scans the folder it shows
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LocalBookImportActivity.class)
                .putExtra(LocalBookImportActivity.EXTRA_PATH, folder.getPath());
        final LocalBookImportActivity caller =
                Robolectric.buildActivity(LocalBookImportActivity.class, open).setup().get();
        // The import list's adapter appearing shows that the screen's first listing is done before
        // scan is clicked.
        LocalBookImportTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) caller.findViewById(R.id.listView_file)).getAdapter() != null;
            }
        });
        View scan = caller.findViewById(R.id.textView_scan);
        assertTrue(scan.isShown());
        scan.performClick();
        Intent intent = shadowOf(caller).getNextStartedActivity();
        final FileAutoScanActivity activity =
                Robolectric.buildActivity(FileAutoScanActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView_file);
        LocalBookImportTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting for exactly 2 rows also covers exclusion: an extra file in the results
                // would keep the count off and time out.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        // The epub from the deeper folder comes first at index 0, and the top-level txt is at
        // index 1.
        assertEquals(txt.getPath(), ((File) list.getAdapter().getItem(1)).getPath());
        assertEquals(epub.getPath(), ((File) list.getAdapter().getItem(0)).getPath());
        // The title is the scan_result_how_many format filled with the count as a string.
        assertEquals(activity.getString(R.string.scan_result_how_many, "2"),
                ((TextView) activity.findViewById(R.id.textView_title)).getText().toString());
        // The scan screen hides its own scan control.
        assertFalse(activity.findViewById(R.id.textView_scan).isShown());

        // The txt is absent from the shelf before the click, so finding it afterwards shows the
        // import happened.
        assertNull(SubscribeDbManager.findLocalBook(TocCache.fileHash(txt.getPath())));
        final FileItemView row = (FileItemView) list.getChildAt(1);
        // The row view, position 1 and id 1 are passed as a real tap would pass them.
        list.performItemClick(row, 1, 1);
        LocalBookImportTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The importing set is empty once every import started from this screen has
                // finished.
                return activity.importingIds.isEmpty();
            }
        });
        Subscribe added = SubscribeDbManager.findLocalBook(TocCache.fileHash(txt.getPath()));
        assertNotNull("the book is not on the shelf", added);
        // The stored title is the file name without its .txt extension.
        assertEquals("story", added.getTitle());
        assertTrue("the row does not show the book as imported", row.isIdle());
        // the scan's progress dialog is gone
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
