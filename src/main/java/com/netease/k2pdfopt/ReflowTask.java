/*
 * Renders one PDF page to a bitmap, saves it, and runs the native reflow engine on the saved JPG,
 * all on the worker thread. The cancelled flag, set from CommandThread, is checked between each
 * costly step, so a cancelled task stops early without sending anything. Handler messages report
 * the outcome: 0 with a bundle of index, subpage total, bookId and reflow size on success; 2 on
 * low storage or a missing JPG; 3 and 4 when the bitmap cannot be allocated.
 */
package com.netease.k2pdfopt;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Message;

import com.netease.Log.Logger;
import com.netease.pris.image.DeviceUtils;

import java.io.File;
import java.io.IOException;

class ReflowTask implements Runnable {
    final ReflowManager owner;

    boolean cancelled;
    int index;

    public ReflowTask(ReflowManager owner, int index) {
        this.owner = owner;
        cancelled = false;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void run() {
        Logger.d("REFLOWDEV", "REFLOWDEV command start index:" + index);
        if(owner.pdfCore == null){
            return;
        }
        PointF size = owner.pdfCore.getPageSize(index);
        // A zero dimension would make the scale division infinite, so such pages are skipped
        // without a message.
        if (size.x == 0 || size.y == 0) {
            return;
        }

        // Fits the page inside the ReflowSettings box keeping its aspect ratio, then applies the
        // zoom: a 600x800 page in a 1200x1200 box gets scale 1.5 and, at zoom level 0 (1.6),
        // renders at 1440x1920.
        float scale = Math.min(ReflowSettings.reflowWidth / size.x, ReflowSettings.reflowHeight
                / size.y);
        
        float zoomScale = owner.getZoomScale();

        int width = (int) (size.x * scale * zoomScale);
        int height = (int) (size.y * scale * zoomScale);

        if (cancelled) {
            return;
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            Logger.d("REFLOWDEV", "pdf reflow create bitmap out of memory");
            if (owner.handler != null) {
                owner.handler.sendEmptyMessage(3);
            }
            return;
        } catch (Exception e) {
            Logger.d("REFLOWDEV", "pdf reflow create bitmap error:" + e.toString());
            if (owner.handler != null) {
                owner.handler.sendEmptyMessage(4);
            }
            return;
        }

        if (cancelled) {
            return;
        }

        if (owner.pdfCore != null) {
            owner.pdfCore.drawPage(index, bitmap, width, height, 0, 0, width, height);
        } else {
            return;
        }

        Logger.i("REFLOWDEV", "drawPage " + index + " finished");

        if (cancelled) {
            return;
        }

        try {
            BitmapSaver.saveBitmap(bitmap, owner.bookDir, index);
        } catch (IOException e) {
            // Only a failure whose message is compress stops the task here; if less than 10 MB is
            // free in the temp dir, every reflow is also cancelled and message 2 is sent. Other
            // IOExceptions fall through to the JPG existence check.
            if (e.getMessage().equals("compress")) {
                // compress失败确认存储空间大小
                long maxSize = 10 * 1024 * 1024;
                long size1 = DeviceUtils.getAvailableBytes(ReflowSettings.getTempDir());
                if (size1 < maxSize) {
                    // 存储空间不够
                    owner.cancelAll();
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessage(2);
                    }
                }
                return;
            }
        }
        
        // Working directory passed to the engine, created if absent.
        String workDir = ReflowSettings.getTempDir() + "/" + owner.bookDir + "/" + index;
        File file = new File(workDir);
        if(!file.exists()){
            file.mkdirs();
        }
        
        String needReflowedBmpFile = PagePaths.getPageJpgPath(owner.bookDir, index);
        Logger.i("REFLOWDEV", " needReflowedBmpFile= " + needReflowedBmpFile);
        if (cancelled) {
            return;
        }
        
        File needReflowedFile = new File(needReflowedBmpFile);
        // A missing JPG after saving is handled like a storage failure: all reflows are cancelled
        // and message 2 is sent.
        if (!needReflowedFile.exists()) {
            owner.cancelAll();
            if (owner.handler != null) {
                owner.handler.sendEmptyMessage(2);
            }
            return;
        }

        if (cancelled) {
            return;
        }
        
        if (owner.reflowEngine == null) {
            return;
        }

        // The engine gets the size set through setReflowSize, not the ReflowSettings box used for
        // rendering.
        owner.reflowEngine.doVoidPdfReflow(needReflowedBmpFile, 
                ReflowSettings.getOutputBitmapPath(), workDir,
                0, 
                owner.reflowWidth, 
                owner.reflowHeight, 
                ReflowSettings.reflowDpi, false);
        
        if (cancelled) {
            return;
        }
        
        if (owner.reflowEngine == null) {
            return;
        }
        
        // The engine's page total after this run is sent as totalCount.
        int totalPages = owner.reflowEngine.getTotalPageNumber();

        Message msg = new Message();
        msg.what = 0;
        Bundle b = new Bundle();
        b.putInt("index", index);
        b.putInt("totalCount", totalPages);
        b.putString("bookId", owner.bookId);
        b.putInt("reflowWidth", owner.reflowWidth);
        b.putInt("reflowHeight", owner.reflowHeight);
        msg.setData(b);
        if (owner.handler != null) {
            owner.handler.sendMessage(msg);
        }

        Logger.d("REFLOWDEV","REFLOWDEV command finish");
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
