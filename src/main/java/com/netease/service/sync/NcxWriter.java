/*
 * Saves a downloaded NCX table of contents for the job's current book to local storage. toText
 * wraps the response as a stream and unpacks the book first if the subscription requires it. It
 * then picks a target path, removes any file already there and copies the stream in 1024-byte
 * chunks. Finally it sets the task data to the current book id. An unusable response calls
 * update(1, 0). An IOException closes both streams, clears the data and calls update(1, 0). Only
 * IOException is caught, so other exceptions propagate out of toText.
 */
package com.netease.service.sync;

import com.netease.service.download.DownloadTask;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.net.cache.CacheManager;
import com.netease.pris.book.model.BookSession;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 类说明：NCX文件写入
 */
public class NcxWriter extends DeliveryTask
{
    final DownloadTask job;

    public NcxWriter(DownloadTask job, CallbackTask delivery,
            Object obj, int timeout, int maxRetries)
    {
        super(delivery, obj, timeout, maxRetries);
        this.job = job;
    }

    public NcxWriter(DownloadTask job, Vector list,
            Object obj, int timeout, int maxRetries)
    {
        super(list, obj, timeout, maxRetries);
        this.job = job;
    }

    @Override
    public void toText()
    {
        Object data = getData();
        // A missing response, or a status other than success or 400, is reported as update(1, 0)
        // with nothing written.
        if (data == null || !(isSuccess() || getStatus() == 400))
        {
            update(1, 0);
            return;
        }

        InputStream inStream = null;
        if (data instanceof InputStream)
        {
            inStream = (InputStream) data;
        } else if (data instanceof byte[])
        {
            inStream = new ByteArrayInputStream((byte[]) data);
        }

        if (inStream == null)
        {
            update(1, 0);
            return;
        }

        OutputStream out = null;
        try
        {
            // This runs before the directory check below, so that check sees the disk after any
            // unpacking.
            if(job.subscribe.isNeedUnzip())
            {
                job.unpackBook();
            }

            String target = null;
            String bookDir = CacheManager.getBookHashDir(job.currentBookId);
            File bookDirFile = new File(bookDir);
            if(bookDirFile.exists())
            {
                // The session's cached text path is used unless it is null, empty or a directory;
                // in those cases toc.ncx in the book's hash directory is used instead.
                String ncxPath = BookSession.getInstance().getCachedText(job.currentBookId, bookDir);
                if(ncxPath == null || ncxPath.length()==0 || new File(ncxPath).isDirectory()){
                    ncxPath = CacheManager.getBookHashDir(job.currentBookId)+"toc.ncx";
                }
                target = ncxPath;
            }else{
                //书籍目录不存在时，按书籍文件是否存在决定ncx路径
                String p = job.subscribe.getBookPath();
                // With no hash directory, an existing book file sends the NCX to the user book
                // directory as <bookId>.ncx; otherwise it still goes to toc.ncx under the hash
                // directory.
                File file = new File(p);
                if(file.exists()){
                    target = CacheManager.getUserBookDir()+job.currentBookId+".ncx";
                }else{
                    target = CacheManager.getBookHashDir(job.currentBookId)+"toc.ncx";
                }
            }

            final File file = new File(target);
            // An existing file is deleted first. Otherwise the parent directories are created,
            // because FileOutputStream fails when they are missing.
            if (file.exists())
            {
                file.delete();
            } else
            {
                File parent = file.getParentFile();
                if (!parent.exists())
                {
                    parent.mkdirs();
                }
            }

            out = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int len;
            // Only the len bytes returned by each read are written, so a short final read adds no
            // stale buffer bytes.
            while ((len = inStream.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }

            // Each stream is set to null after closing so the catch block will not close it again.
            inStream.close();
            inStream = null;

            out.flush();
            out.close();
            out = null;

            // The result is the book id, not the path that was written.
            setData(job.currentBookId);

        } catch (IOException e)
        {
            e.printStackTrace();
            if (inStream != null)
            {
                try
                {
                    inStream.close();
                } catch (IOException e1)
                {
                }
            }
            if (out != null)
            {
                try
                {
                    out.close();
                } catch (IOException e1)
                {
                }
            }
            setData(null);
            update(1, 0);
        }
    }
}
