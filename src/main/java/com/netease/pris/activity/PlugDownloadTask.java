/*
 * Downloads a plugin archive into a temp file, installs it and then updates PlugDownloadActivity.
 * onPreExecute resets the flags and prepares the temp file. downloadInBackground fetches the URL
 * over HTTP and hands the stream to saveStream, which copies it chunk by chunk while honouring
 * stop and pause requests and then installs the "pdf" or "cmcc" plugin. onPostExecute reports the
 * outcome through onDownloadFinished. Results are 0 for success, 1 for stopped and 2 for error.
 * The stop flag lives in PrisApp and is shared app-wide; the pause flag and the cancelled mark
 * belong to this task.
 */
package com.netease.pris.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.net.cache.CacheManager;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.book.manager.PluginManager;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.imageview.BookShelfHelper;
import com.netease.pris.storage.plugin.PluginLoader;
import com.netease.service.task.ServiceFacade;
import com.netease.zip.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

class PlugDownloadTask extends AsyncTask<Void, Integer, Integer> {
    /**
     * Monitor for pause waits. It is separate from the task's own monitor, which the synchronized
     * getters and setters use.
     */
    private Object lock = new Object();

    PlugDownloadTask(PlugDownloadActivity activity) {
        this.activity = activity;
    }

    /**
     * Raises the stop flag, which the read loop checks before each read; saveStream then returns
     * 1. This method does not mark the task cancelled, so onDownloadFinished still does its UI
     * work.
     */
    public void cancelDownload() {
        setStopped(true);
        updateProgress(0, 0, false);
        PrisApp.getInstance().setPlugDownloading(false);
        ToastUtils.showToast(this.activity, R.string.plug_download_cancle);
    }

    /**
     * Only the access is synchronized on this task; the value itself is held in PrisApp, so any
     * download task sees it.
     */
    private synchronized void setStopped(boolean value) {
        PrisApp.getInstance().setPlugDownloadStopped(value);
    }

    private synchronized boolean isStopped() {
        return PrisApp.getInstance().isPlugDownloadStopped();
    }

    final PlugDownloadActivity activity;
    private File tempFile;

    private boolean paused;

    /**
     * Only sets the flag. The reader blocks at its next check and stays there until notifyResume.
     */
    public void pause() {
        setPaused(true);
    }

    private synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    private synchronized boolean isPaused() {
        return this.paused;
    }

    /**
     * The loop re-checks after every wake-up, so it returns only once paused is false.
     */
    public void waitIfPaused() throws Exception {
        synchronized (lock) {
            while (isPaused()) {
                lock.wait();
            }
        }
    }

    /**
     * The flag is cleared while holding the lock, so a reader that is checking isPaused under the
     * same lock cannot miss the wake-up.
     */
    public void notifyResume() {
        synchronized (lock) {
            setPaused(false);
            lock.notifyAll();
        }
    }

    /**
     * Set by markCancelled. While it is true, onDownloadFinished skips every UI update.
     */
    private boolean cancelled;

    public void markCancelled() {
        this.cancelled = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The stop flag is app-wide and may still be true from an earlier download, so it is
        // cleared before this one starts.
        setStopped(false);
        setPaused(false);
        cancelled = false;

        File dir = new File(this.activity.pluginDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        if (this.activity.plugInfo.downloadUrl != null) {
            // The temp name is pluginDir joined directly to the URL's hashCode, for example
            // "<pluginDir>12345.tmp", so pluginDir must end with a separator. Any leftover file
            // from an earlier attempt is removed.
            this.tempFile = new File(this.activity.pluginDir + this.activity.plugInfo.downloadUrl.hashCode() + ".tmp");
            if (this.tempFile.exists()) {
                this.tempFile.delete();
            }
            updateProgress(0, 0, true);
        } else {
            // With no URL, the stop flag makes doInBackground return 2 at once, before tempFile,
            // which stays null here, is touched.
            setStopped(true);
            this.activity.refreshPluginListIfNeeded();
            ToastUtils.showToast(this.activity, R.string.download_fail_retry_later);
        }
    }

    /**
     * Percent uses integer division: 512 of 2048 bytes gives 25%. A total of 0 shows 0%.
     */
    private void updateProgress(int progress, int total, boolean visiable) {
        if (visiable) {
            this.activity.progress.setVisibility(View.VISIBLE);
        } else {
            this.activity.progress.setVisibility(View.INVISIBLE);
        }
        int percent = 0;
        if (total != 0) {
            percent = progress * 100 / total;
        }
        this.activity.progress.setText(percent + "%");
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return downloadInBackground(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onDownloadFinished(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        onDownloadProgress(values);
    }

    protected void onDownloadFinished(Integer result) {
        super.onPostExecute(result);
        // if not cancelled, update the UI
        if (!this.cancelled) {

            PrisApp.getInstance().setPlugDownloading(false);

            this.activity.downloadTask = null;

            updateProgress(0, 0, false);

            // Success clears forceLevel, so after a success the forceLevel test below always
            // passes.
            if (result == 0) {
                this.activity.plugInfo.forceLevel = 0;
            }

            this.activity.updateView();
            this.activity.updateStatus();

            if (result == 0) {
                // When reached from PDF reflow, the task returns RESULT_OK to the caller and
                // closes.
                if (this.activity.pdfReflowPlug) {
                    this.activity.setResult(Activity.RESULT_OK);
                    this.activity.finish();
                } else {
                    // Without a subscribe, the activity stays open and shows the updated status.
                    if (this.activity.subscribe != null) {
                        if (this.activity.plugInfo.forceLevel == 0 || this.activity.plugInfo.forceLevel == 1) {
                            if (this.activity.plugName.equals("pdf")) {
                                Intent dataIntent = new Intent();
                                dataIntent.putExtra("extra_subscribe", this.activity.subscribe);
                                dataIntent.putExtra("mimetype", this.activity.mimeType);
                                dataIntent.putExtra("submimetype", this.activity.subMimeType);
                                dataIntent.putExtra("exttype", this.activity.extType);
                                PDFActivity.launch(this.activity, dataIntent);
                            } else {
                                BookShelfHelper.openBook(this.activity, this.activity.subscribe);
                            }
                            this.activity.finish();
                        }
                    }
                }

            } else {
                // Any nonzero result, including the stopped code 1, shows the retry toast.
                ToastUtils.showToast(this.activity, R.string.download_fail_retry_later);
            }
        }
    }

    protected void onDownloadProgress(Integer... values) {
        super.onProgressUpdate(values);

        // The values are bytes read so far, the total length and an extra flag. saveStream
        // publishes extra as 1 once, after the download finishes and before installing.
        int progress = values[0];
        int total = values[1];
        int extra = values[2];

        try {
            updateProgress(progress, total, true);

            if (extra > 0) {
                this.activity.setPrompt(this.activity.getString(R.string.installing_plug_prompt, this.activity.plugInfo.plugName.toUpperCase()));
            }
        } catch (Exception e) {
        }
    }

    protected Integer downloadInBackground(Void... params) {
        if (isStopped()) {
            return 2;
        }

        URL connectUrl = null;
        try {
            connectUrl = new URL(this.activity.plugInfo.downloadUrl);
        } catch (MalformedURLException e) {
            // A malformed URL surfaces as an unchecked exception rather than as result 2.
            throw new IllegalArgumentException("invalid url: " + this.activity.plugInfo.downloadUrl);
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) connectUrl.openConnection();
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);

            // Only HTTP 200 is handled; any other response code falls through to return 2.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int total = conn.getContentLength();
                int result = saveStream(conn.getInputStream(), total);

                // Runs after saveStream whatever that returned, including stop or error.
                exportPdfCovers();

                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return 2; // RESULT_ERROR
    }

    private void exportPdfCovers() {
        // Finds the current user's pdf books. For each book that has no cover file yet, the first
        // page is drawn at 200x200 and saved as a PNG named by its subscribe id in the cover
        // directory.
        LinkedList<Subscribe> pdfBooks = SubscribeDbManager.findBooksByMime(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), "pdf");
        if (pdfBooks != null) {
            if (pdfBooks.size() > 0) {
                // 输出目录
                String coverDir = CacheManager.getCoverDir();
                File coverDirEntry = new File(coverDir);
                if (!coverDirEntry.exists())
                    coverDirEntry.mkdirs();

                FileOutputStream fos = null;
                for (int i = 0; i < pdfBooks.size(); i++) {
                    Subscribe subscribe = pdfBooks.get(i);
                    String path = coverDir + subscribe.getId();

                    File coverPath = new File(path);
                    if (coverPath.exists()) {
                        // An existing cover is kept, so each book is rendered at most once.
                        continue;
                    }

                    String pdfPath = subscribe.getBookPath();
                    try {
                        PDFCore core = new PDFCore(pdfPath);
                        if (core.countPages() > 0) {
                            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                            core.drawPage(0, bitmap, 200, 200, 0, 0, 200, 200);
                            fos = new FileOutputStream(path);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // A failure on one book is only logged and the loop continues. The stream
                        // is closed and nulled on each pass, so the next book starts fresh.
                        if (null != fos) {
                            try {
                                fos.close();
                            } catch (Exception e2) {
                            }
                            fos = null;
                        }
                    }
                }
            }
        }
    }

    private int saveStream(InputStream inputStream, int total) {
        // The first publish shows 0% before any byte arrives.
        publishProgress(0, total, 0);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(this.tempFile);
            byte[] buffer = new byte[1024];
            int bytes = 0;
            int count = 0;
            while (true) {
                // Stop is checked before every read, so it takes effect at the next 1024-byte
                // chunk.
                if (isStopped()) {
                    break;
                }
                if (isPaused()) {
                    waitIfPaused();
                    setPaused(false);
                }
                bytes = inputStream.read(buffer);
                // read returns -1 at the end of the stream; a return of 0 also ends the loop.
                if (bytes <= 0) {
                    break;
                }
                count += bytes;
                // Published before the write; count is the running total of bytes read.
                publishProgress(count, total, 0);
                fileOutputStream.write(buffer, 0, bytes);
            }

            // Checking pause again here lets a pause that arrives at the end hold back the
            // install.
            if (isPaused()) {
                waitIfPaused();
                setPaused(false);
            }
            if (isStopped()) {
                // The partial temp file is left on disk; the next onPreExecute deletes it.
                return 1; // stopped
            }
            // extra=1 switches the prompt to the installing message.
            publishProgress(count, total, 1);

            if ("pdf".equals(this.activity.plugInfo.plugName)) {
                // The plugin directory is emptied before unzipping, so old files do not mix with
                // the new ones.
                DirectoryUtils.deleteFile(new File(PluginManager.getInstance().buildPluginPath(this.activity.plugInfo.plugName)));
                ZipUtils.unzip(this.tempFile, new File(PluginManager.getInstance().buildPluginPath(this.activity.plugInfo.plugName)));
                DirectoryUtils.deleteFile(this.tempFile);
                PRISActivityBookSetting.setPdfPluginVersion(this.activity, this.activity.plugInfo.version);

            } else if ("cmcc".equals(this.activity.plugInfo.plugName)) {
                // For cmcc, the plugin directory is emptied and recreated, and an empty cmcc.apk
                // is created there. That file and the temp file go to copyFile, then the temp file
                // is deleted. Finally the version is recorded, the plugin loader is reloaded and
                // the cache directory is wiped and recreated.
                File d = new File(PluginManager.getInstance().buildPluginPath(this.activity.plugInfo.plugName));
                DirectoryUtils.deleteFile(d);
                d.mkdirs();

                File tempApkFile = new File(d, "cmcc.apk");
                tempApkFile.createNewFile();
                DirectoryUtils.copyFile(tempApkFile, this.tempFile);
                DirectoryUtils.deleteFile(this.tempFile);
                PRISActivityBookSetting.setCmccPluginVersion(this.activity, this.activity.plugInfo.version);

                PluginLoader.getInstance(this.activity).reloadLoader(true);

                File cacheDir = new File(CacheManager.getCacheDir());
                DirectoryUtils.deleteFile(cacheDir);
                cacheDir.mkdirs();
            }

            // Any other plugin name skips installation but still reports success.
            return 0; // success

        } catch (FileNotFoundException e) {
            // Every caught exception type maps to the error result 2.
            e.printStackTrace();
            return 2; // RESULT_ERROR
        } catch (IOException e) {
            e.printStackTrace();
            return 2; // RESULT_ERROR
        } catch (Exception e) {
            e.printStackTrace();
            return 2; // RESULT_ERROR
        } finally {
            try {
                // Both streams are closed here, including the connection's input stream handed in
                // by downloadInBackground.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
