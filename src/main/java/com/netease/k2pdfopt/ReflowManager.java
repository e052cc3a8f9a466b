/*
 * Process-wide singleton holding the current book's rendering state and one CommandThread, started
 * when the instance is built. The public request methods wrap work in a ReflowTask,
 * DeleteReflowTask or ClearCacheTask and queue it, so all file and render work runs in submission
 * order on that thread. The tasks read pdfCore, reflowEngine, bookDir, bookId, the reflow size and
 * handler straight from these fields when they run, not when they are queued. Results and errors
 * go back as numbered handler messages.
 */
package com.netease.k2pdfopt;

import android.os.Handler;

import com.netease.pris.book.manager.PDFCore;
import com.netease.pris.image.DirectoryUtils;

import java.io.File;

public class ReflowManager {
    private static ReflowManager instance;

    PDFCore pdfCore;
    TestReflowOnNative reflowEngine;
    String bookDir;
    String bookId;
    int reflowWidth;
    int reflowHeight;
    private int zoomLevel;

    /**
     * Receives the numbered messages sent by the tasks; each send is guarded by a null check, so
     * leaving it unset just drops them.
     */
    Handler handler;

    private CommandThread worker = new CommandThread(this);

    private ReflowManager() {
        worker.start();
    }

    public static ReflowManager getInstance() {
        if (instance == null) {
            instance = new ReflowManager();
        }
        return instance;
    }

    public void setPdfCore(PDFCore core) {
        this.pdfCore = core;
    }

    public void setReflowEngine(TestReflowOnNative reflowEngine) {
        this.reflowEngine = reflowEngine;
    }

    public void setBookDir(String bookDir) {
        this.bookDir = bookDir;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setReflowSize(int width, int height) {
        reflowWidth = width;
        reflowHeight = height;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setZoomLevel(int zoomLevel){
        this.zoomLevel = zoomLevel;
    }

    private void submit(Runnable command) {
        worker.enqueue(command);
    }

    public void deletePage(int index) {
        submit(new DeleteReflowTask(this, index));
    }

    public void clearCache() {
        submit(new ClearCacheTask(this, false));
    }
    
    public void clearCacheAndNotify() {
        submit(new ClearCacheTask(this, true));
    }

    public void requestReflow(int index) {
        submit(new ReflowTask(this, index));
    }

    public int getRunningIndex() {
        return worker.getRunningIndex();
    }

    public void cancelAll() {
        worker.cancelReflows();
    }

    public void cancelQueued() {
        worker.cancelQueued();
    }
    
    /**
     * Renames to the path plus the current millisecond time before deleting, so the original path
     * is free at once for new output while the renamed copy is removed.
     */
    public void deleteFile(File file) {
        String newPath = file.getAbsolutePath() + System.currentTimeMillis();
        File newFile = new File(newPath);
        file.renameTo(newFile);
        DirectoryUtils.deleteFile(newFile);
    }
    
    /**
     * Maps zoomLevel to a render multiplier that drops by 0.2 per step, from 2.4 at -4 to 0.2 at
     * 7; for example, level -1 gives 1.8. Level 3 and any other unmatched value fall through to
     * the default of 1.0.
     */
    public float getZoomScale(){
        float result = 1.0f;
        switch (zoomLevel) {
            case -4:
                result = 2.4f;
                break;
            case -3:
                result = 2.2f;
                break;
            case -2:
                result = 2.0f;
                break;
            case -1:
                result = 1.8f;
                break;
            case 0:
                result = 1.6f;
                break;
            case 1:
                result = 1.4f;
                break;
            case 2:
                result = 1.2f;
                break;
            case 4:
                result = 0.8f;
                break;
            case 5:
                result = 0.6f;
                break;
            case 6:
                result = 0.4f;
                break;
            case 7:
                result = 0.2f;
                break;
            default:
                break;
        }
        return result;
    }
}
