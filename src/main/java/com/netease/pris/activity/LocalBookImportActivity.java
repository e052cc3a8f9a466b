/*
 * Lists one folder at a time, shows subfolders and files whose names end in a known book suffix,
 * and starts imports from taps. navigateTo reads, filters and sorts the folder, then hands the
 * rows to fileAdapter and records currentFolder. A tapped file row calls startImport on its view;
 * onImport then stores the file hash and the PrisTaskManager task id at the same index of
 * displayNames and importingIds. importListener finds a finished task by that id and removes both
 * entries at that index, keeping the two lists aligned.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.adapter.FileListAdapter;
import com.netease.pris.activity.view.DoImportListener;
import com.netease.pris.activity.view.FileItemView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.MimeType;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolUrls;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Browses the storage folder by folder and imports single book files onto the shelf. A row for
 * "/" leads back to the parent folder. Imports are tracked by the task id PrisTaskManager returns.
 * Its scan control opens FileAutoScanActivity on the folder shown.
 */
public class LocalBookImportActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DoImportListener {

    /**
     * Holds the folder to show, both in the start intent and in the saved instance state.
     */
    static final String EXTRA_PATH = "extra_path";

    /** Hashes of the files already on the shelf. */
    List<String> pendingPaths;

    /** Hashes of the files being imported; parallel to importingIds. */
    List<String> displayNames = new LinkedList<String>();
    /**
     * A Vector, as notifyFeedDetail and notifyFeedDetailError remove entries by the index of the
     * task id.
     */
    Vector<Integer> importingIds = new Vector<Integer>();

    FileListAdapter fileAdapter;

    private ListView fileListView;
    private TextView titleView;
    /**
     * Set only by navigateTo after a successful listing, so it is null until the first folder has
     * been read.
     */
    private File currentFolder;
    /**
     * Cached by getMimeSuffixes on first use.
     */
    private String[] mimeSuffixes;

    /**
     * Always opens at the external storage root.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LocalBookImportActivity.class);
        intent.putExtra(EXTRA_PATH, Environment.getExternalStorageDirectory().getPath());
        context.startActivity(intent);
    }

    /**
     * The listener is added here and removed in onDestroy, so import results reach this screen
     * only while it exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHeader();
        setContentView(R.layout.file_auto_scan_layout);
        findViewById(R.id.imageView1).setOnClickListener(this);
        View scan = findViewById(R.id.textView_scan);
        scan.setVisibility(View.VISIBLE);
        scan.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.textView_title);
        fileListView = (ListView) findViewById(R.id.listView_file);
        fileListView.setOnItemClickListener(this);
        PrisTaskManager.getInstance().addListener(importListener);

        String path = getIntent().getStringExtra(EXTRA_PATH);
        // A saved folder overrides the intent, so a recreated screen reopens where the user was.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString(EXTRA_PATH);
        }
        // With no path at all the filesystem root is shown.
        File folder = new File(path != null ? path : File.separator);
        new LocalBookScanTask(this, this, folder).execute();
    }

    /**
     * Only a folder that was listed successfully is saved; before that, recreation falls back to
     * the intent path.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentFolder != null) {
            outState.putString(EXTRA_PATH, currentFolder.getPath());
        }
    }

    /**
     * Removes the listener added in onCreate.
     */
    @Override
    protected void onDestroy() {
        PrisTaskManager.getInstance().removeListener(importListener);
        super.onDestroy();
    }

    /**
     * Shows the folders and book files of the folder, folders first, each part by name. A folder
     * that can't be read shows a toast and the list stays as it was.
     */
    void navigateTo(File folder, boolean first) {
        // listFiles returns null when the path is not a readable directory, which is the case
        // handled below.
        File[] list = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Names starting with a dot are skipped, both files and folders.
                if (file.getName().startsWith(".")) {
                    return false;
                }
                if (file.isDirectory()) {
                    return true;
                }
                // The name is lowercased before matching, so "Book.EPUB" is compared as
                // "book.epub" against each suffix.
                String name = file.getName().toLowerCase();
                for (String s : getMimeSuffixes()) {
                    if (name.endsWith(s)) {
                        return true;
                    }
                }
                return false;
            }
        });
        if (list == null) {
            ToastUtils.showToast(this, R.string.folder_already_not_exist_text);
            // On the first listing there is nothing to fall back to, so the screen closes.
            if (first) {
                finish();
            }
            return;
        }
        Arrays.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Folders sort before files; within each group names compare without case, so
                // "a.txt" sorts before "B.txt".
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        Vector<File> files = new Vector<File>();
        // A folder with a parent gets the "/" row first; the root has no parent and so no such
        // row.
        if (folder.getParentFile() != null) {
            files.add(new File(File.separator));
        }
        files.addAll(Arrays.asList(list));
        currentFolder = folder;
        titleView.setText(folder.getPath());
        fileAdapter.setFiles(files);
        // The first listing attaches the adapter; later ones refresh it and scroll back to the
        // top.
        if (first) {
            fileListView.setAdapter(fileAdapter);
        } else {
            fileAdapter.notifyDataSetChanged();
            fileListView.setSelection(0);
        }
    }

    /**
     * Built once from ProtocolUrls.getMimeTypes and reused by every listing.
     */
    final String[] getMimeSuffixes() {
        if (mimeSuffixes == null) {
            MimeType[] mimeTypes = ProtocolUrls.getMimeTypes();
            mimeSuffixes = new String[mimeTypes.length];
            for (int i = 0; i < mimeTypes.length; i++) {
                mimeSuffixes[i] = MimeType.getSuffix(mimeTypes[i]);
            }
        }
        return mimeSuffixes;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are FileItemView instances, which carry the path and the back-row flag.
        FileItemView itemView = (FileItemView) view;
        // The "/" row always means the parent of the folder shown, whatever its own path is.
        if (itemView.isBackMode()) {
            navigateTo(currentFolder.getParentFile(), false);
            return;
        }
        File file = new File(itemView.getPath());
        // The file may have been removed since the folder was listed.
        if (!file.exists()) {
            ToastUtils.showToast(this, R.string.the_file_not_exist);
        } else if (file.isDirectory()) {
            navigateTo(file, false);
        } else if (!itemView.isIdle() && !displayNames.contains(TocCache.fileHash(file.getPath()))) {
            // An import starts only when the row is not idle and no import of the same file hash
            // is still in progress, so a second tap does not queue it twice.
            itemView.startImport();
        }
    }

    /**
     * Hash and task id are added together, so both lists keep the same index for one import.
     */
    @Override
    public void onImport(String path) {
        displayNames.add(TocCache.fileHash(path));
        importingIds.add(PrisTaskManager.getInstance().importLocalBook(path));
    }

    @Override
    public void onClick(View v) {
        // The first control closes the screen; the scan control opens FileAutoScanActivity and is
        // skipped until a folder has been listed.
        if (v.getId() == R.id.imageView1) {
            finish();
        } else if (v.getId() == R.id.textView_scan && currentFolder != null) {
            // Scans the folder shown and every folder under it for books.
            FileAutoScanActivity.start(this, currentFolder.getPath(),
                    Environment.getExternalStorageDirectory().getPath());
        }
    }

    /**
     * Stops at the external storage root or at the filesystem root; either case falls through to
     * the normal back behaviour.
     */
    @Override
    public void onBackPressed() {
        // Back climbs the folders first and leaves at the top.
        if (currentFolder != null && currentFolder.getParentFile() != null
                && !currentFolder.equals(Environment.getExternalStorageDirectory())) {
            navigateTo(currentFolder.getParentFile(), false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both callbacks ignore task ids not in importingIds, which covers tasks started by other
     * screens.
     */
    private final ResultHandler importListener = new ResultHandler() {

        @Override
        public void notifyFeedDetail(int taskId, FeedResponse response) {
            // The task id is boxed so indexOf looks for the value rather than calling remove(int)
            // by position.
            int index = importingIds.indexOf(Integer.valueOf(taskId));
            if (index > -1) {
                // Both lists are trimmed at the same index to keep them parallel.
                importingIds.remove(index);
                displayNames.remove(index);
                // The first entry of the response becomes the shelf book whose id is recorded
                // below.
                Subscribe subscribe = new Subscribe(response.entries.getFirst());
                // pendingPaths is only filled when it has been set; until then the new id is not
                // recorded.
                if (pendingPaths != null) {
                    pendingPaths.add(subscribe.getId());
                }
                fileAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void notifyFeedDetailError(int taskId, int errorCode, String message) {
            int index = importingIds.indexOf(Integer.valueOf(taskId));
            if (index > -1) {
                importingIds.remove(index);
                displayNames.remove(index);
                fileAdapter.notifyDataSetChanged();
                // The message has the form "<hash>,<path>".
                String fileName = message.substring(message.indexOf(',') + 1);
                // Only the file name reaches the toast; with no comma, indexOf gives -1 and the
                // whole message is treated as the path.
                fileName = new File(fileName).getName();
                ToastUtils.showBottomTextToast(LocalBookImportActivity.this,
                        getString(R.string.import_file_fail, fileName), Toast.LENGTH_SHORT);
            }
        }
    };
}
