/*
 * Starts the Wi-Fi transfer screen and posts a multipart form upload to its web server on
 * loopback. It then polls until the screen lists the received file and the local-book table holds
 * a record under the file's path hash. The screen stays open during the upload, so its server must
 * be running once setup() returns. The finally block destroys the screen even when an assertion
 * fails.
 */
package com.netease.pris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.service.task.ServiceFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** A book file uploaded to the Wi-Fi transfer screen's web server lands on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class WifiTransferTest {

    @Test
    public void aBookUploadedFromTheBrowserIsListedAndImportedOntoTheShelf() throws Exception {
        // The shelf data is initialised for the current user before the screen starts, because
        // under Robolectric the app's own start does not do it.
        DataCenter.init(ServiceFacade.getInstance().getUserName());
        ActivityController<NewWifiTransferBookActivity> controller =
                Robolectric.buildActivity(NewWifiTransferBookActivity.class).setup();
        final NewWifiTransferBookActivity activity = controller.get();
        try {
            // the browser's form upload, as the transfer page sends it, to the screen's port on loopback
            HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:"
                    + NewWifiTransferBookActivity.PORT + "/files").openConnection();
            // setDoOutput has to be set before getOutputStream, or the connection refuses to open
            // a request body.
            post.setDoOutput(true);
            post.setRequestMethod("POST");
            post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
            // Each header line ends in CRLF, and a blank line separates the part's headers from
            // its content. The closing delimiter is the boundary followed by two dashes. wifi.txt
            // is the name the stored file is expected under below.
            String body = "--XyZ\r\nContent-Disposition: form-data; name=\"newfile\"; filename=\"wifi.txt\"\r\n"
                    + "Content-Type: text/plain\r\n\r\nOnce upon a time.\r\nThe end.\r\n--XyZ--\r\n";
            OutputStream out = post.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            assertEquals(200, post.getResponseCode());

            // The received file is expected in the wifi folder under the book directory, keeping
            // its uploaded name. The hash of its path is the key of the local-book record.
            final File file = new File(new File(CacheManager.getBookDir(), "wifi"), "wifi.txt");
            final ListView list = (ListView) activity.findViewById(R.id.wifi_transfer_list);
            // The import finishes off the test thread, so both conditions are polled: one row in
            // the list, and a record found under the file's hash.
            LocalBookImportTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter().getCount() == 1
                            && SubscribeDbManager.findLocalBook(TocCache.fileHash(file.getPath())) != null;
                }
            });
            assertTrue(file.exists());
            // Idling the main looper lays the list out, so child 0 exists and has a measured
            // height.
            shadowOf(Looper.getMainLooper()).idle();
            TextView percent = (TextView) list.getChildAt(0).findViewById(R.id.textView_download_percent);
            assertTrue(percent.isShown() && percent.getHeight() > 0);
            assertEquals("100%", percent.getText().toString()); // the received file shows complete
            assertTrue(MainGridActivity.hasPendingBook);
            Subscribe added = SubscribeDbManager.findLocalBook(TocCache.fileHash(file.getPath()));
            // The title is the uploaded file name without its .txt extension.
            assertEquals("wifi", added.getTitle());
        } finally {
            controller.destroy();
        }
    }
}
