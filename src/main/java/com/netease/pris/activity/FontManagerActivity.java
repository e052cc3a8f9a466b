/*
 * Shows the font list and keeps its rows current while fonts download. onCreate registers an
 * offline-progress listener and a settings listener, requests the font list, shows a loading
 * dialog and starts a FontLoadTask. Setting results refresh the adapter, and setting errors also
 * show a toast or an error dialog. Download progress for a PrisFont refreshes that font's row on
 * the UI thread. When the font at currentPath finishes downloading, it is applied app-wide and to
 * this window. onDestroy removes both listeners, cancels the load task and drops the font list.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.pris.offline.ProcessListener;

import java.util.ArrayList;

public class FontManagerActivity extends BaseActivity {

    public static void start(Context context) {
        Intent i = new Intent();
        i.setClass(context, FontManagerActivity.class);
        context.startActivity(i);
    }

    PrisFont currentFont;

    PrisFont downloadingFont;

    String currentPath;

    FontAdapter fontAdapter;

    ArrayList<PrisFont> fonts = new ArrayList<PrisFont>();

    ListView fontsListView;

    private FontLoadTask fontLoadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        super.setContentView(R.layout.font_manager_layout);
        // Both listeners are registered before the font list is requested, so the reply to that
        // request can reach this activity.
        PrisTaskManager.getInstance().addOfflineItem(offlineListener);
        PrisTaskManager.getInstance().addListener(fontListener);
        PrisTaskManager.getInstance().requestFontList();
        fontsListView = (ListView) findViewById(R.id.fonts_list);
        setTitle(R.string.font_selection_preference_title);
        showLoadingDialog();
        loadFonts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
        PrisTaskManager.getInstance().removeOfflineItem(offlineListener);
        PrisTaskManager.getInstance().removeListener(fontListener);
        if (fontLoadTask != null) {
            DensityUtil.cancelTask(fontLoadTask, true);
            fontLoadTask = null;
        }
        if (fonts != null) {
            fonts.clear();
            fonts = null;
        }
    }

    private void loadFonts() {
        // Any earlier load task is cancelled first, so at most one FontLoadTask is held at a time.
        if (fontLoadTask != null) {
            DensityUtil.cancelTask(fontLoadTask, true);
            fontLoadTask = null;
        }
        fontLoadTask = new FontLoadTask(this, this);
        fontLoadTask.execute();
    }

    private ResultHandler fontListener = new ResultHandler() {

        @Override
        public void notifySetting(int taskId, Object mData) {
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void notifySettingError(int taskId, int errorCode, String message) {
            if (fontAdapter != null) {
                fontAdapter.notifyDataSetChanged();
            }
            // Error code 0 gets a fixed download-error toast; any other code is passed to
            // DialogHelper.showError.
            if (errorCode == 0) {
                ToastUtils.showToast(FontManagerActivity.this, R.string.font_download_error_code_text);
            } else {
                DialogHelper.showError(FontManagerActivity.this, errorCode);
            }
        }
    };

    ProcessListener offlineListener = new ProcessListener() {

        @Override
        public int onStatusChanged(int status, final Object stat) {
            // Only PrisFont payloads are handled, and only once the adapter exists. The work is
            // posted to the UI thread because it touches views.
            if (fontAdapter != null && stat != null && stat instanceof PrisFont) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        PrisFont f = (PrisFont) stat;
                        fontAdapter.refreshFontView(fontsListView, f);
                        // A finished download of the font at currentPath is applied immediately,
                        // and its typeface is pushed through the window's whole view tree.
                        if (f.isDownloaded() && currentPath != null
                                && currentPath.equals(f.getPath())) {
                            FontManager.getInstance().applyFont(f.getPath(),
                                    f.getName());
                            FontLoader.applyTypeface(getWindow().getDecorView(),
                                FontManager.getInstance().getTypeface());
                        }
                    }
                });
            }
            return 0;
        }
    };
}
