/*
 * Lists the book files found under a chosen folder and lets the user import them one at a time.
 * onCreate reads the scan and root paths, registers scanListener with PrisTaskManager, builds the
 * views and starts a FileScanTask. The task reports back through handleScanResult: type 1000 binds
 * the adapter, 1001 updates the progress count and 1002 closes the progress dialog. onImport
 * starts an import and records its file hash and task id in two parallel lists. scanListener later
 * removes both entries by a shared index and marks the matching visible row as imported or failed.
 */
package com.netease.pris.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.netease.pris.image.DensityUtil;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolUrls;
import com.netease.util.TextMatcher;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class FileAutoScanActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DoImportListener {

    /**
     * Both keys name the launch Intent extras and the saved-instance Bundle entries, so a
     * recreated activity reads back the same names it wrote.
     */
    private static final String EXTRA_SCAN_PATH = "scan_path";
    private static final String EXTRA_ROOT_PATH = "root_path";
    private ImageView backButton;

    public static void start(Context context, String path, String rootPath) {
        Intent intent = new Intent(context, FileAutoScanActivity.class);
        intent.putExtra(EXTRA_SCAN_PATH, path);
        intent.putExtra(EXTRA_ROOT_PATH, rootPath);
        context.startActivity(intent);
    }

    private String scanPath;

    private String rootPath;

    private TextView titleView;

    ListView fileListView;

    private FileListAdapter fileAdapter;

    /**
     * Created at most once in startScan and handed to the adapter on the type 1000 report; later
     * reports pass their own vector instead.
     */
    private Vector<File> files;

    private ProgressDialog progressDialog;

    FileScanTask scanTask;

    /**
     * Filled lazily by the file filter on its first non-directory check, then reused for every
     * later listing.
     */
    String[] mimeSuffixes;

    List<String> subscribedIds;
    /**
     * Kept parallel to importingIds: onImport appends a file hash here and a task id there, and
     * both result callbacks remove the two entries at the same index, so neither list may be
     * changed on its own.
     */
    List<String> importingNames;
    Vector<Integer> importingIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout cLayout = (FrameLayout) findViewById(R.id.base_header_container);
        cLayout.removeAllViews();
        setContentView(R.layout.file_auto_scan_layout);
        // Registered before the scan starts; onDestroy removes it again so late import callbacks
        // no longer reach this activity.
        PrisTaskManager.getInstance().addListener(scanListener);
        Intent intent = getIntent();
        if (intent != null) {
            scanPath = intent.getStringExtra(EXTRA_SCAN_PATH);
            rootPath = intent.getStringExtra(EXTRA_ROOT_PATH);
        }
        // Saved state is read after the Intent, so after recreation the saved paths override the
        // launch extras.
        if (savedInstanceState != null) {
            scanPath = savedInstanceState.getString(EXTRA_SCAN_PATH);
            rootPath = savedInstanceState.getString(EXTRA_ROOT_PATH);
        }
        initViews();
        startScan();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_SCAN_PATH, scanPath);
        outState.putString(EXTRA_ROOT_PATH, rootPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrisTaskManager.getInstance().removeListener(scanListener);
        // The scan task is handed to DensityUtil.cancelTask and dropped, and the dialog is
        // dismissed and cleared so its window does not outlive the activity.
        if (scanTask != null) {
            DensityUtil.cancelTask(scanTask);
            scanTask = null;
        }
        if (this.progressDialog != null) {
            progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imageView1);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.textView_title);
        fileListView = (ListView) findViewById(R.id.listView_file);
        fileListView.setDivider(null);
        fileListView.setDividerHeight(0);
    }

    private void startScan() {
        // An empty path and a path that no longer exists are both handled with a toast and
        // finish(), so no scan starts.
        if (TextUtils.isEmpty(scanPath)) {
            ToastUtils.showToast(this, R.string.folder_already_not_exist_text);
            finish();
        } else {
            File f = new File(scanPath);
            if (!f.exists()) {
                ToastUtils.showToast(this, R.string.folder_already_not_exist_text);
                finish();
            } else {
                // The pending-import lists are recreated for every scan, while files is only
                // created when it is still null.
                importingNames = new LinkedList<String>();
                importingIds = new Vector<Integer>();
                if (files == null) {
                    files = new Vector<File>();
                    files.clear();
                }
                scanTask = new FileScanTask(this, scanPath);
                scanTask.execute();
            }
        }
    }

    private void onBackClicked() {
        finish();
    }

    /**
     * setCancelable(false) keeps the back key from closing the dialog; its one button only sets
     * the task's cancelled flag, and handleScanResult dismisses it on the type 1002 report.
     */
    final void showScanProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.scan_dialog_title_text);
        progressDialog.setMessage(getString(R.string.scan_dialog_message_text));
        progressDialog.setButton(getString(R.string.scan_dialog_positive_btn_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scanTask.setCancelled(true);
                    }
                });
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView1:
                onBackClicked();
                break;

            default:
                break;
        }
    }

    /**
     * With bNeedFilter set, the result keeps directories whose names do not start with a dot, plus
     * any entry whose lower-cased name ends with a MIME suffix; without the flag, every entry is
     * returned. A null listing becomes an empty array, so callers can always iterate the result.
     */
    File[] listFilesFiltered(File f, boolean bNeedFilter) {
        File files[];
        if (bNeedFilter) {
            files = f.listFiles(new FileFilter() {

                @Override
                public boolean accept(File file) {
                    boolean result = false;
                    // A hidden directory fails this test and falls through to the suffix check, so
                    // it is kept only if its name ends with a book suffix.
                    if (file.isDirectory() && (file.getName() != null)
                            && (!file.getName().startsWith("."))) {
                        result = true;
                    } else {
                        String name = file.getName().toLowerCase();
                        if (mimeSuffixes == null) {
                            mimeSuffixes = getMimeSuffixes();
                        }
                        for (String s : mimeSuffixes) {
                            if (name.endsWith(s)) {
                                return true;
                            }
                        }
                    }
                    return result;
                }
            });
            // listFiles gives null when f cannot be listed. If f is the parent of rootPath, the
            // root alone is returned; for example, rootPath /sdcard/books and f /sdcard yield just
            // /sdcard/books.
            if (files == null) {
                if (!TextUtils.isEmpty(rootPath)) {
                    File root = new File(rootPath);
                    if (root.getParent().equals(f.getPath())) {
                        files = new File[] {
                            root
                        };
                        return files;
                    }
                }
                files = new File[0];
            }
        } else {
            files = f.listFiles();
            if (files == null) {
                files = new File[0];
            }
        }

        return files;
    }

    /**
     * Builds one suffix per MIME type from ProtocolUrls, in the same order. It is rebuilt on every
     * call, which is why the filter caches the result in mimeSuffixes.
     */
    final String[] getMimeSuffixes() {
        MimeType[] mimeTypes = ProtocolUrls.getMimeTypes();
        String[] result = new String[mimeTypes.length];
        for (int i = 0; i < mimeTypes.length; i++) {
            result[i] = MimeType.getSuffix(mimeTypes[i]);
        }
        return result;
    }

    /**
     * The file name becomes the sort key and its pinyin form the title; directories are marked
     * starred and regular files pinned.
     */
    public BookFileEntry createFileItem(File item) {
        BookFileEntry entry = new BookFileEntry();
        entry.setFile(item);
        entry.setSortKey(item.getName());
        entry.setTitle(TextMatcher.getInstance().getPinyin(this, entry.getSortKey()));
        entry.setStarred(item.isDirectory());
        entry.setPinned(item.isFile());
        return entry;
    }

    // Binary search for the insertion point so the list stays sorted.
    void insertSorted(File file, Vector<File> fs) {
        // Precondition: fs is already ordered by compareEntries. An empty list simply takes the
        // file.
        if (fs.size() == 0) {
            fs.add(file);
        } else {
            BookFileEntry target = createFileItem(file);
            int lowPos = 0;
            int highPos = fs.size() - 1;
            // Each probe builds a fresh entry, so every step repeats a pinyin lookup. Example with
            // fs [A, C] and inserting B: mid 0 and B>A give low 1; mid 1 and B<C give high 0; low
            // now exceeds high, so B goes in at 1, giving [A, B, C].
            while (true) {
                int curPos = (lowPos + highPos) / 2;
                BookFileEntry source = createFileItem(fs.get(curPos));
                int res = target.compareEntries(source);
                if (res > 0) {
                    lowPos = curPos + 1;
                    if (lowPos > highPos) {
                        fs.insertElementAt(file, lowPos);
                        break;
                    }
                } else if (res == 0) {
                    // An equal entry is placed right after the one it matched.
                    fs.insertElementAt(file, curPos + 1);
                    break;
                } else {
                    highPos = curPos - 1;
                    if (lowPos > highPos) {
                        fs.insertElementAt(file, lowPos);
                        break;
                    }
                }
            }
        }
    }

    private ResultHandler scanListener = new ResultHandler() {

        @Override
        public void notifyFeedDetail(int taskId, FeedResponse response) {
            // Only task ids recorded by onImport are handled; callbacks from other tasks reaching
            // the shared PrisTaskManager listener are ignored.
            int index = importingIds.indexOf(new Integer(taskId));
            if (index > -1) {
                importingIds.remove(index);
                importingNames.remove(index);
                // getChildCount covers only the rows currently attached to the list, so a row
                // scrolled out of view is not updated here.
                int count = fileListView.getChildCount();
                for (int i = 0; i < count; i++) {
                    FileItemView itemView = (FileItemView) fileListView.getChildAt(i);
                    String name = TocCache.fileHash(itemView.getPath());
                    // The id of the first returned entry is compared with the file hash of the
                    // row's path, the same kind of hash onImport stored.
                    Subscribe subscribe = new Subscribe(response.entries.getFirst());
                    if (name.equals(subscribe.getId())) {
                        // State 0 is set here on success and state 1 in notifyFeedDetailError on failure.
                        itemView.setState(0);
                        subscribedIds.add(subscribe.getId());
                        break;
                    }
                }
            }
        }

        @Override
        public void notifyFeedDetailError(int taskId, int errorCode, String message) {
            int index = importingIds.indexOf(new Integer(taskId));
            if (index > -1) {
                importingIds.remove(index);
                importingNames.remove(index);
                int i = message.indexOf(",");
                String path = message.substring(0, i);
                String fileName = message.substring(i + 1);
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1,
                        fileName.lastIndexOf("."));
                int count = fileListView.getChildCount();
                for (i = 0; i < count; i++) {
                    FileItemView itemView = (FileItemView) fileListView.getChildAt(i);
                    if (path.equals(TocCache.fileHash(itemView.getPath()))) {
                        itemView.setState(1);
                        break;
                    }
                }
                ToastUtils.showBottomTextToast(FileAutoScanActivity.this, getString(
                        R.string.import_file_fail, fileName), Toast.LENGTH_SHORT);
            }
        }

    };

    void handleScanResult(FileScanResult result) {
        // Type 1000 must arrive before 1001 or 1002, because those branches use fileAdapter
        // without a null check. This branch binds the adapter to the shared files vector and
        // passes subscribedIds and importingNames as the imported and pending sets.
        if (result.type == 1000) {
            this.fileAdapter = new FileListAdapter(this, true);
            this.fileAdapter.setFiles(files);
            fileListView.setAdapter(fileAdapter);
            fileListView.setOnItemClickListener(this);
            fileAdapter.setImportedPaths(subscribedIds);
            fileAdapter.setImportListener(this);
            fileAdapter.setPendingPaths(importingNames);
        } else {
            Vector<File> newFiles = result.files;
            // A null vector is ignored. Otherwise the adapter switches to it and the title shows
            // its size; for example, 12 files put 12 into scan_result_how_many.
            if (newFiles != null) {
                int count = newFiles.size();
                fileAdapter.setFiles(newFiles);
                titleView.setText(this.getString(R.string.scan_result_how_many, count + ""));
                fileAdapter.notifyDataSetChanged();
                // 1001 is a progress report that rewrites the dialog's count; 1002 ends the scan
                // and closes the dialog.
                if (result.type == 1001) {
                    if (this.progressDialog != null) {
                        progressDialog.setMessage(getString(R.string.scanning_how_many, count + ""));
                    }
                } else if (result.type == 1002) {
                    if (this.progressDialog != null) {
                        progressDialog.dismiss();
                        this.progressDialog = null;
                    }
                }
            }
        }
    }

    @Override
    public void onImport(String path) {
        // The hash is recorded before the import task starts, and the returned task id is appended
        // so that both entries share an index.
        importingNames.add(TocCache.fileHash(path));
        int result = PrisTaskManager.getInstance().importLocalBook(path);
        importingIds.add(result);
    }

    /**
     * Directories, rows whose isIdle() returns true and rows being imported are ignored. Only a
     * regular file that still exists starts an import.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileItemView itemView = (FileItemView) view;
        String path = itemView.getPath();
        File file = new File(path);
        // A file deleted since the scan only produces a toast.
        if (!file.exists()) {
            ToastUtils.showToast(this, R.string.the_file_not_exist);
        } else {
            if (file.isFile() && !itemView.isIdle() && !importingNames.contains(TocCache.fileHash(path))) {
                itemView.startImport();
            }
        }
    }
}
