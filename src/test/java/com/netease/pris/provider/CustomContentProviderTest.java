/*
 * Registers the provider with Robolectric, logs an error so the logger has a feedback archive,
 * then queries that archive through the application's resolver and compares the returned row with
 * the file on disk. It then writes a file beside the log folder and checks three refusals: a query
 * for a missing name and a query for an encoded parent-path name both return null, and opening a
 * descriptor under the bitmap URI throws FileNotFoundException.
 */
package com.netease.pris.provider;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.netease.Log.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The custom provider hands out the app's log files (for the feedback upload): a file in the log
 * folder comes back as one row of name and size; anything else is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomContentProviderTest {

    @Test
    public void servesFilesOfTheLogFolderOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the provider under this authority so that the resolver calls below are routed
        // to it.
        Robolectric.setupContentProvider(CustomContentProvider.class, "custom_authority");
        ContentResolver resolver = app.getContentResolver();

        // The error entry is logged first, and the next assertion expects the archive to exist
        // once it has been logged.
        Logger.e("test", "something failed");
        assertTrue(Logger.hasFile("feedback.zip"));
        File zip = Logger.getFile("feedback.zip");

        Cursor cursor = resolver.query(Uri.withAppendedPath(CustomContentProvider.logFileUri, "feedback.zip"), null, null, null, null);
        assertNotNull(cursor);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("feedback.zip", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // The SIZE column is compared with the real length of the file, so the row has to reflect
        // the file on disk and not a fixed value.
        assertEquals(zip.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();

        // A missing file, and a name that climbs out of the log folder, are refused.
        File outside = new File(new File(Logger.getLogPath()).getParentFile(), "secret.txt");
        // The file is real and sits one level above the log folder, so a null result for the
        // traversal query below means the provider refused it and not that the file was absent.
        FileOutputStream out = new FileOutputStream(outside);
        out.write(1);
        out.close();
        assertNull(resolver.query(Uri.withAppendedPath(CustomContentProvider.logFileUri, "none.zip"), null, null, null, null));
        // "%2F" is an encoded slash, so the name decodes to "../secret.txt", which points at the
        // file written above.
        assertNull(resolver.query(Uri.withAppendedPath(CustomContentProvider.logFileUri, "..%2Fsecret.txt"), null, null, null, null));
        try {
            // This call must throw; if it reaches fail, a descriptor was handed out for a bitmap
            // URI.
            ParcelFileDescriptor other = resolver.openFileDescriptor(Uri.withAppendedPath(CustomContentProvider.bitmapUri, "x"), "r");
            fail("bitmap files are not served: " + other);
        } catch (FileNotFoundException expected) {
        }
    }
}
