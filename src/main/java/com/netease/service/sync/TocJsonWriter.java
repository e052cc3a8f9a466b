/*
 * Writes a response to a file directly under the job's book path and reports the current book id
 * as the result. The file is toc.json unless setFileName chose another name. toText turns the data
 * into a stream, clears or prepares the target location, copies the bytes in 1024-byte chunks and
 * closes both streams. A missing or unusable response, or an IOException during writing, calls
 * update(1, 0). Only the IOException path also sets the data to null.
 */
package com.netease.service.sync;

import com.netease.service.download.DownloadTask;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * 类说明： toc.json文件写入
 */
public class TocJsonWriter extends DeliveryTask
{
    final DownloadTask job;
    /**
     * Read when toText runs, so setFileName must be called before then to change the target.
     */
    String fileName = "toc.json";

    public TocJsonWriter(DownloadTask job,
            CallbackTask delivery, Object obj, int timeout, int maxRetries)
    {
        super(delivery, obj, timeout, maxRetries);
        this.job = job;
    }

    public TocJsonWriter(DownloadTask job,
            Vector list, Object obj, int timeout, int maxRetries)
    {
        super(list, obj, timeout, maxRetries);
        this.job = job;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    @Override
    public void toText()
    {
        Object data = getData();
        // A missing response, or a status other than success or 400, is reported through update(1,
        // 0) with nothing written.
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
            // Plain concatenation, so the book path needs a trailing separator; e.g. "/books/b1/"
            // plus "toc.json".
            final File file = new File(job.subscribe.getBookPath()
                    + fileName);
            // An existing file is removed first; otherwise missing parent directories are created
            // so FileOutputStream can open the file.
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

            // Copies in 1 KB chunks, writing only the len bytes each read returned so a short last
            // read adds no stale bytes.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inStream.read(buffer)) != -1)
            {
                out.write(buffer, 0, len);
            }

            inStream.close();
            inStream = null;

            out.flush();
            out.close();
            out = null;

            setData(job.currentBookId);

        } catch (IOException e)
        {
            // Both streams are closed with close errors ignored, then the data is cleared before
            // the failure is reported.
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
