package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.BookShortcutCreator;
import com.netease.pris.activity.view.ReadBookTest;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.service.task.ServiceFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.Callable;

/** A book's home-screen shortcut: the launcher is asked to add it, and tapping it brings the book up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes image files as a device does
public class BookShortcutTest {

    @Test
    public void theShortcutOfAShelfBookOpensIt() throws Exception {
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        final File file = new File(Environment.getExternalStorageDirectory(), "short.txt");
        FileWriter writer = new FileWriter(file);
        writer.write("A short book.");
        writer.close();
        Subscribe book = LocalBookImportTest.importToShelf(file);

        new BookShortcutCreator(book).createShortcut(); // as the reader's menu does, keeping no creator
        Intent install = installRequest();
        assertEquals(book.getTitle(), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // the icon is the default cover with the title on it, seen through the shortcut's frame
        Bitmap icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        int page = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.drawable.local_book_default_cover).getPixel(0, 0);
        assertEquals(page, icon.getPixel(icon.getWidth() / 2, icon.getHeight() * 2 / 3));
        boolean title = false;
        for (int x = icon.getWidth() / 4; x < icon.getWidth() * 3 / 4; x++) {
            title |= icon.getPixel(x, icon.getHeight() / 3 - 2) != page; // the title's line
        }
        assertTrue(title);

        Intent main = tapShortcut(install);
        assertEquals(MainGridActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(book.getId(), ((Subscribe) main.getParcelableExtra(MainGridActivity.EXTRA_SUBSCRIBE)).getId());
    }

    /** A book closed while read aloud opens from its shortcut on the page where it was closed, not reading aloud. */
    @Test
    public void aBookClosedWhileReadAloudOpensFromItsShortcutWithoutReadingAloud() throws Exception {
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        Subscribe book = LocalBookImportTest.importToShelf(
                ReadBookTest.writeEpub(new File(Environment.getExternalStorageDirectory(), "aloud.epub")));
        new BookShortcutCreator(book).createShortcut();
        Intent install = installRequest();
        ActivityController<MainGridActivity> screen = Robolectric.buildActivity(MainGridActivity.class,
                tapShortcut(install)).setup();
        ActivityController<ReadBookActivity> reader = StoreBookReadTest.reader(screen.get());
        ReadBookTest.turnPage(reader.get().bookView);
        String page = ReadBookTest.pageText(reader.get().bookView);
        StoreBookReadTest.readAloud(reader.get());
        StoreBookReadTest.closeToShelf(reader, screen);
        screen.pause().stop().destroy(); // the shortcut is tapped with the app in the background
        screen = Robolectric.buildActivity(MainGridActivity.class, tapShortcut(install)).setup();
        reader = StoreBookReadTest.reader(screen.get());
        assertFalse(reader.get().bookView.isSpeechMode());
        assertEquals(page, ReadBookTest.pageText(reader.get().bookView));
        reader.pause().stop().destroy();
        screen.pause().stop().destroy();
    }

    /** The launcher's install request that a shortcut creator sent last. */
    static Intent installRequest() throws Exception {
        System.gc(); // the loader holds the cover's callback weakly
        LocalBookImportTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty();
            }
        });
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        return install;
    }

    /** Taps the installed shortcut and returns what it starts. */
    static Intent tapShortcut(Intent install) throws Exception {
        Intent tap = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        final Activity shortcut = Robolectric.buildActivity(BookShortcutActivity.class, tap).setup().get();
        LocalBookImportTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shortcut.isFinishing();
            }
        });
        return shadowOf(shortcut).getNextStartedActivity();
    }
}
