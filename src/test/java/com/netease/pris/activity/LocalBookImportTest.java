/*
 * Robolectric tests of importing local book files and opening one from outside the app. A helper
 * writes a minimal EPUB with a title, an author and a 60 by 80 cover image. waitFor drives the
 * main looper in 50 ms steps for up to ten seconds until a condition holds, and other test classes
 * reuse it along with importToShelf. The shelf data is loaded before each test. The tests cover
 * the import list and the shelf cover it yields, the view intent handled by the file opener, an
 * open during another import, and the covers shown as several kinds of book are imported.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.image.ImageLoader;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.view.FileItemView;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.service.task.ServiceFacade;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.cache.SubscribeDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Local import from the SD card and opening a book file from outside the app. */
@RunWith(RobolectricTestRunner.class)
public class LocalBookImportTest {

    private static File writeEpub(File file) throws Exception {
        // Entries are written in array order, so mimetype is the first entry in the archive.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // container.xml points at OEBPS/content.opf. Its metadata gives the title and names item
        // cv as the cover, and its spine holds the one chapter.
        String[][] entries = {
                {"mimetype", "application/epub+zip"},
                {"META-INF/container.xml", "<?xml version=\"1.0\"?><container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                        + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>"},
                {"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                        + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Shelf Book</dc:title><dc:creator>Ann</dc:creator>"
                        + "<meta name=\"cover\" content=\"cv\"/></metadata><manifest><item id=\"c1\" href=\"ch1.html\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"cv\" href=\"cover.png\" media-type=\"image/png\"/></manifest>"
                        + "<spine><itemref idref=\"c1\"/></spine></package>"},
                {"OEBPS/ch1.html", "<html><body><p>One</p></body></html>"}};
        for (String[] entry : entries) {
            zip.putNextEntry(new ZipEntry(entry[0]));
            zip.write(entry[1].getBytes("UTF-8"));
            zip.closeEntry();
        }
        // The cover entry is a real PNG encoded by ImageIO straight into the zip stream. ImageIO
        // leaves a passed stream open, so zip.close follows.
        zip.putNextEntry(new ZipEntry("OEBPS/cover.png"));
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", zip);
        zip.close();
        return file;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds of wall-clock time. If the condition never holds, the test
        // fails with timed out.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // the import result reaches the listeners up to 200 ms later (MessageDispatcher delays it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked right after each idle, so it sees results the looper just
            // delivered.
            if (condition.call()) {
                return;
            }
            // A short real sleep lets background threads make progress between looper turns.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Imports the file as the import list's row does and returns the book the database then holds. */
    static Subscribe importToShelf(final File file) throws Exception {
        // The import runs in the background. The book counts as stored once findLocalBook finds it
        // under the hash of its path.
        PrisTaskManager.getInstance().importLocalBook(file.getPath());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SubscribeDbManager.findLocalBook(TocCache.fileHash(file.getPath())) != null;
            }
        });
        return SubscribeDbManager.findLocalBook(TocCache.fileHash(file.getPath()));
    }

    /**
     * PrisApp loads the shelf on start only in its main process, which it finds by the process
     * name that Robolectric leaves unset; the test loads it as that start does.
     */
    @org.junit.Before
    public void loadShelf() {
        DataCenter.init(ServiceFacade.getInstance().getUserName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the cover file as a device does
    public void importListsTheBookFilesOfAnSdCardFolderAndAddsTheClickedOneToTheShelf() throws Exception {
        // The folder holds one epub, an empty .doc file and an empty sub folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "books");
        folder.mkdirs();
        final File book = writeEpub(new File(folder, "shelf.epub"));
        new FileOutputStream(new File(folder, "notes.doc")).close();
        new File(folder, "sub").mkdirs();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalBookImportActivity.class);
        intent.putExtra(LocalBookImportActivity.EXTRA_PATH, folder.getPath());
        final LocalBookImportActivity activity = Robolectric.buildActivity(LocalBookImportActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(com.netease.juvpris.R.id.listView_file);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // the way back up, the folder, then the book; the .doc file is no book
        assertEquals(3, list.getAdapter().getCount());
        // new File("sub").getName() is simply sub, so row 1 must be the sub folder.
        assertEquals(new File("sub").getName(), ((File) list.getAdapter().getItem(1)).getName());
        assertEquals(book.getPath(), ((File) list.getAdapter().getItem(2)).getPath());
        // The screen title shows the folder's full path.
        assertEquals(folder.getPath(), ((TextView) activity.findViewById(com.netease.juvpris.R.id.textView_title)).getText().toString());

        assertNull(SubscribeDbManager.findLocalBook(TocCache.fileHash(book.getPath())));
        // The row view is taken from the adapter and passed to onItemClick with position and id 2,
        // as a tap on the book row would.
        FileItemView row = (FileItemView) list.getAdapter().getView(2, null, list);
        activity.onItemClick(list, row, 2, 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.importingIds.isEmpty();
            }
        });
        Subscribe added = SubscribeDbManager.findLocalBook(TocCache.fileHash(book.getPath()));
        assertNotNull("the book is not on the shelf", added);
        // The title comes from the epub's dc:title, not its file name.
        assertEquals("Shelf Book", added.getTitle());

        // the shelf shows the book's own cover in place of the grey default one
        MainGridActivity main = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Tab 1 is the shelf page. Idling lets its fragment build its views.
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        // The grid is the third child of the fragment's root view, and its first cell is checked
        // for the book.
        View cell = ((GridView) ((ViewGroup) main.pagerAdapter.getFragment(1).getView()).getChildAt(2)).getChildAt(0);
        final ImageView cover = (ImageView) cell.findViewById(com.netease.juvpris.R.id.cover);
        final View grey = cell.findViewById(com.netease.juvpris.R.id.view_local_default_cover);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends when the cover has a drawable and the grey default cover is no
                // longer shown.
                return cover.getDrawable() != null && !grey.isShown();
            }
        });
        assertTrue(cover.isShown() && cover.getWidth() > 0);
    }

    @Test
    public void openingAnEpubFileFromOutsideImportsItAndStartsTheReader() throws Exception {
        File book = writeEpub(new File(Environment.getExternalStorageDirectory(), "open.epub"));
        // A content URI with the epub type must resolve to no activity, while the file URI on the
        // next lines resolves to the opener.
        Intent stream = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://files/open.epub"),
                "application/epub+zip");
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(stream, 0).isEmpty());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(book), "application/epub+zip");
        assertEquals(FileOpenActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, 0).activityInfo.name); // the activity opens files by their path
        // The intent is pointed at the opener explicitly, so Robolectric can build that activity
        // from it.
        view.setClass(RuntimeEnvironment.getApplication(), FileOpenActivity.class);
        final Activity activity = Robolectric.buildActivity(FileOpenActivity.class, view).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no reader started", next);
        assertEquals(ReadBookActivity.class.getName(), next.getComponent().getClassName());
        // The reader gets the book as the extra_subscribe parcelable. Its title comes from the
        // epub metadata, and it is marked local.
        Subscribe opened = next.getParcelableExtra("extra_subscribe");
        assertEquals("Shelf Book", opened.getTitle());
        assertTrue(opened.isLocalBook());
    }

    /** While another book imports (a row of the import list), the file opened from outside still opens itself. */
    @Test
    public void openingAFileWhileAnotherBookImportsStartsTheReaderOnThatFile() throws Exception {
        File other = writeEpub(new File(Environment.getExternalStorageDirectory(), "other.epub"));
        File book = writeEpub(new File(Environment.getExternalStorageDirectory(), "mine.epub"));
        // The other import is started but not awaited, so the open below runs while it is in
        // progress.
        PrisTaskManager.getInstance().importLocalBook(other.getPath());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(book)).setClass(RuntimeEnvironment.getApplication(), FileOpenActivity.class);
        final Activity activity = Robolectric.buildActivity(FileOpenActivity.class, view).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Subscribe opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra("extra_subscribe");
        // The opened book's id is the hash of its own path, not that of the other file.
        assertEquals(TocCache.fileHash(book.getPath()), opened.getId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the cover files as a device does
    public void eachShelfCellShowsItsOwnBooksCoverAsBooksAreImported() throws Exception {
        // The shelf opens before any import, so its cells must update as books arrive.
        MainGridActivity main = Robolectric.buildActivity(MainGridActivity.class,
                MainGridActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        main.getActionBar().selectTab(main.getActionBar().getTabAt(1));
        File folder = Environment.getExternalStorageDirectory();
        File txt = new File(folder, "plain.txt"); // its cover file stays empty
        FileOutputStream out = new FileOutputStream(txt);
        out.write("A plain book.".getBytes("UTF-8"));
        out.close();
        File pdf = new File(folder, "three.pdf"); // its cover is its first page
        // The three-page pdf comes through the PDF test's resource copier.
        PDFActivityTest.copyResource("three-pages.pdf", pdf);
        final Map<String, Subscribe> books = new HashMap<String, Subscribe>();
        // Each file is imported in turn and kept by its stored title. Cells are later matched to
        // books through their title text.
        for (File file : new File[] {writeEpub(new File(folder, "own.epub")), txt, pdf}) {
            Subscribe book = importToShelf(file);
            books.put(book.getTitle(), book);
        }
        final GridView grid = (GridView) ((ViewGroup) main.pagerAdapter.getFragment(1).getView()).getChildAt(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                int loaded = 0;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    loaded += coverOf(grid.getChildAt(i)) != null ? 1 : 0;
                }
                // Three cells must exist and exactly two of them show a bitmap: the epub's and the
                // pdf's, since the txt has no cover.
                return grid.getChildCount() == 3 && loaded == 2;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // no late answer moves a cover
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            Subscribe book = books.get(((TextView) cell.findViewById(com.netease.juvpris.R.id.tv_title)).getText().toString());
            TextView name = (TextView) cell.findViewById(com.netease.juvpris.R.id.name);
            // This looks up the image loader's cached bitmap for the book's own cover file, keyed
            // by a file URI.
            Bitmap own = ImageLoader.getInstance().getCachedBitmap("file://" + book.getSourceCoverImage(), 2);
            // the book's own cover, or the default one with its title on it
            assertTrue(book.getTitle(), own != null ? own.sameAs(coverOf(cell)) && !name.isShown()
                    : coverOf(cell) == null && name.isShown() && name.getText().toString().equals(book.getTitle()));
        }
    }

    private static Bitmap coverOf(View cell) {
        // Only a BitmapDrawable yields a bitmap. Any other drawable, or none, counts as no cover.
        Drawable cover = ((ImageView) cell.findViewById(com.netease.juvpris.R.id.cover)).getDrawable();
        return cover instanceof BitmapDrawable ? ((BitmapDrawable) cover).getBitmap() : null;
    }
}
