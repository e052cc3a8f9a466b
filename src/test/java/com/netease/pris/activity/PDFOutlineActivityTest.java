package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.book.model.MimeType;
import com.netease.service.task.ServiceFacade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The PDF outline screen lists the outline the reader took from the file, marks the entry of the
 * page being read, and a tapped entry goes back to the reader, which turns to that page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class PDFOutlineActivityTest {

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PrisApp loads the shelf only in its main process, whose name Robolectric leaves unset;
        // the test loads it as that start does (a jump records the book as last read)
        DataCenter.init(ServiceFacade.getInstance().getUserName());
    }

    @After
    public void forgetPlugins() {
        // the next test's plug-in manager reads its own settings
        ReflectionHelpers.setStaticField(PluginManager.class, "instance", null);
    }

    /** A bought PDF from the store, kept where the app looks for it. */
    static Subscribe storeBook(String id) throws Exception {
        Subscribe book = new Subscribe(id, "Three pages");
        book.setBookMime(MimeType.BUNDLE_SOURCE.name);
        book.setBookSubMime(MimeType.PRIMARY_NON_TEXT.name);
        book.setPayment(true);
        PDFActivityTest.copyResource("three-pages.pdf", new File(book.getBookPath()));
        return book;
    }

    @Test
    public void listsTheOutlineAndAnEntryTurnsTheReaderToItsPage() throws Exception {
        // the PDF plug-in is installed (version 3, the one the handler asks for); the plug-in
        // manager reads that when it is made
        PRISActivityBookSetting.setPdfPluginVersion(RuntimeEnvironment.getApplication(), 3);
        ReflectionHelpers.setStaticField(PluginManager.class, "instance", null);
        Subscribe book = storeBook("store-pdf-outline");
        PDFActivity reader = PDFActivityTest.open(book);

        Intent intent = new Intent(reader, PDFOutlineActivity.class);
        intent.putExtra("extra_subscribe", book);
        intent.putExtra("currentpage", 1);
        PDFOutlineActivity outline = Robolectric.buildActivity(PDFOutlineActivity.class, intent).setup().get();
        ListView list = outline.findViewById(R.id.list_toc);
        shadowOf(list).populateItems();

        assertEquals(3, list.getCount());
        assertEquals("Chapter One", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("    Section 1.1", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals(1, outline.selectedIndex);

        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(outline).getNextStartedActivity();
        assertEquals(PDFActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("page", -1));

        reader.onNewIntent(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reader.getCurrentPage());
    }
}
