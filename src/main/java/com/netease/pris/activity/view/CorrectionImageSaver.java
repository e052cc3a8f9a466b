/*
 * Writes a correction image to disk on a background thread and reports back on the fragment's
 * handler. The bitmap is saved as JPEG under one fixed file name in the correction directory, so
 * each save replaces the previous file. Quality is 15 normally and 5 when the new picture download
 * mode is on. Whatever happens, the bitmap is recycled and CorrectionImageSavedRunnable is posted
 * with the file path, or null if saving failed, so callers must not use the bitmap after starting
 * this thread.
 */
package com.netease.pris.activity.view;

import android.app.Dialog;
import android.graphics.Bitmap;

import com.netease.net.cache.CacheManager;
import com.netease.pris.activity.PRISActivitySetting;

import java.io.File;
import java.io.FileOutputStream;

class CorrectionImageSaver extends Thread
{
    final ArticleContentFragment contentItem;
    final Bitmap bitmap;
    final Dialog dialog;
    final String path;

    CorrectionImageSaver(ArticleContentFragment _content, Bitmap _bitmap, Dialog _dialog, String _path)
    {
        contentItem = _content;
        bitmap = _bitmap;
        dialog = _dialog;
        path = _path;
    }

    public void run()
    {
        String imagePath = null;
        Bitmap mBmap = null;
        try
        {
            mBmap = bitmap;
            String filePath = CacheManager.getCorrectionDir()
                    + "articleCorrection.jpg";
            File pictureFile = new File(filePath);
            // The directory is the path up to its last separator, so "<dir>/articleCorrection.jpg"
            // gives "<dir>"; it is created when missing.
            String dirPath = filePath.substring(0,
                    filePath.lastIndexOf(File.separator));
            File dir = new File(dirPath);
            if (!dir.exists())
            {
                dir.mkdirs();
            }
            pictureFile.createNewFile();

            FileOutputStream out = new FileOutputStream(pictureFile);
            if (!PRISActivitySetting.isPicDownloadModeNew(contentItem.context))
            {
                mBmap.compress(Bitmap.CompressFormat.JPEG, 15, out);
            }
            else
            {
                mBmap.compress(Bitmap.CompressFormat.JPEG, 5, out);
            }
            out.close();
            // the path is only passed on once the file is fully written
            imagePath = filePath;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
        }
        finally
        {
            // The finally block runs after success and after either caught failure, including
            // out-of-memory, so recycling and the result post always happen.
            if (mBmap != null)
            {
                mBmap.recycle();
            }
            System.gc();
            if (contentItem.handler != null)
            {
                contentItem.handler.post(new CorrectionImageSavedRunnable(this, imagePath));
            }
        }
    }
}
