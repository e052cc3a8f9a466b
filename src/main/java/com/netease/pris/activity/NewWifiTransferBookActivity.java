/*
 * Runs a FileServer on port 8090, rooted at a "wifi" folder under the book cache, for as long as
 * this screen lives, and shows the phone's Wi-Fi address for a browser to open. The server reports
 * each upload through the DownloadTaskListener callbacks. Each callback is posted to a main-looper
 * handler, which updates the shared uploads list that the list adapter shows. A finished upload is
 * resolved against the same folder and handed to the local book import. onDestroy stops the server
 * and drops any posts still queued.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.adapter.UploadFileAdapter;
import com.netease.server.DownloadTaskListener;
import com.netease.server.DownloadTask;
import com.netease.server.FileServer;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

/**
 * Wi-Fi transfer: while this screen is open, a small web server on the phone takes book files
 * uploaded from a browser on the same network. Each finished upload is imported onto the shelf.
 */
public class NewWifiTransferBookActivity extends BaseActivity implements DownloadTaskListener {

    /** The port the transfer page is served on. */
    static final int PORT = 8090;

    private FileServer server;
    private UploadFileAdapter adapter;
    /**
     * The adapter is given this same list in onCreate, so adding to it and then notifying is
     * enough to show a new row. The newest upload is first, because onTaskStarted inserts at index
     * 0.
     */
    private final Vector<DownloadTask> uploads = new Vector<DownloadTask>();
    /**
     * Bound to the main looper, so each listener callback runs on the UI thread whatever thread
     * the server calls it on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void start(Context context) {
        context.startActivity(new Intent(context, NewWifiTransferBookActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_wifi_transfer_book);
        adapter = new UploadFileAdapter(this);
        adapter.setUploadFiles(uploads);
        ((android.widget.ListView) findViewById(R.id.wifi_transfer_list)).setAdapter(adapter);

        android.widget.TextView address = (android.widget.TextView) findViewById(R.id.wifi_transfer_address);
        // Read before the server starts. When it is null the server still starts, but the address
        // line is left empty.
        String host = getWifiAddress();
        try {
            // If the constructor throws an IOException, server stays null, the address line shows
            // the load failure text, and onDestroy has nothing to stop.
            server = new FileServer(PORT, new File(CacheManager.getBookDir(), "wifi"), getApplicationContext());
            server.setHostName(host);
            server.setListener(this);
            address.setText(host != null ? "http://" + host + ":" + PORT : "");
        } catch (IOException e) {
            e.printStackTrace();
            address.setText(R.string.loading_data_fail);
        }
    }

    /** The phone's address on the Wi-Fi network, or null when Wi-Fi is not connected. */
    private String getWifiAddress() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
        // A missing manager or missing connection info counts as 0, which takes the same null path
        // as a disconnected Wi-Fi.
        int ip = info != null ? info.getIpAddress() : 0;
        if (ip == 0) {
            return null;
        }
        // The int holds the address lowest byte first, so 0x0101A8C0 reads as 192.168.1.1.
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff,
                (ip >> 24) & 0xff);
    }

    @Override
    protected void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        // Drops callbacks still queued, so none of them touches the adapter after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Used by the progress, failure and removal callbacks. The task is already in the list, so
     * only a redraw is needed.
     */
    private void refresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onTaskStarted(final DownloadTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                uploads.add(0, task);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onTaskProgress(DownloadTask task) {
        refresh();
    }

    @Override
    public void onTaskFinished(final DownloadTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The same folder the server was rooted at in onCreate; task.getPath() is resolved
                // relative to it.
                File file = new File(new File(CacheManager.getBookDir(), "wifi"), task.getPath());
                PrisTaskManager.getInstance().importLocalBook(file.getPath());
                MainGridActivity.hasPendingBook = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onTaskFailed(DownloadTask task) {
        refresh();
    }

    @Override
    public void onTaskRemoved(DownloadTask task) {
        refresh();
    }
}
