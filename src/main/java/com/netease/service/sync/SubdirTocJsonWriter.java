/*
 * Saves a response as toc.json inside a per-chapter subdirectory of the job's book path. toText
 * wraps the task data as a stream and builds the path from the book path, the current chapter id
 * and fileName. It then replaces any existing file, copies the bytes in 1024-byte chunks and sets
 * the task data to the current book id. An unusable response calls update(1, 0). An IOException
 * also calls update(1, 0), after closing open streams and clearing the data.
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
public class SubdirTocJsonWriter extends DeliveryTask
{
    final DownloadTask job;
    /**
     * Name of the file written in the chapter directory; nothing in this class changes it.
     */
    String fileName = "toc.json";

    public SubdirTocJsonWriter(DownloadTask job,
            CallbackTask delivery, Object obj, int timeout, int maxRetries)
    {
        super(delivery, obj, timeout, maxRetries);
        this.job = job;
    }

    public SubdirTocJsonWriter(DownloadTask job,
            Vector list, Object obj, int timeout, int maxRetries)
    {
        super(list, obj, timeout, maxRetries);
        this.job = job;
    }

    @Override
    public void toText()
    {
        Object data = getData();
        // A missing response, or a status other than success or 400, is reported as update(1, 0)
        // and nothing is written.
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
            StringBuilder buffer = new StringBuilder();
            // The book path is joined without a separator, so it must end with one; e.g.
            // "/books/b1/" and chapter "c7" give "/books/b1/c7/toc.json".
            buffer.append(job.subscribe.getBookPath())
                    .append(job.currentChapterId).append("/").append(fileName);
            final File file = new File(buffer.toString());
            // An existing file is deleted first. Otherwise missing parent directories, including
            // the chapter directory, are created before opening the output.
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

            byte[] buffer2 = new byte[1024];
            int len;
            // Only the bytes returned by each read are written, so a short last read adds nothing
            // extra.
            while ((len = inStream.read(buffer2)) != -1)
            {
                out.write(buffer2, 0, len);
            }

            // Nulling each stream after closing stops the catch block from closing it again.
            inStream.close();
            inStream = null;

            out.flush();
            out.close();
            out = null;

            // The result is the book id, not the chapter id used in the path.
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
