/*
 * Inspects the headers of an HTTP message passed to write and turns three of them into progress
 * calls on the stored download task. Content-Length becomes a total for onTransferSummary and
 * Increase-Size an increment for onTransfer. Current-Percent goes to sendProgress, but only for a
 * task that is not catalog-only and has books. Each value is parsed from the last matching header,
 * and a parse failure or a non-positive result skips that call.
 */
package com.netease.service.sync;

import com.netease.service.download.DownloadTask;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.io.HttpMessageWriter;

class BookDownloadTransaction$2 implements HttpMessageWriter
{
    /**
     * Download task that all three kinds of report are delivered to.
     */
    final DownloadTask job;

    BookDownloadTransaction$2(DownloadTask job)
    {
        this.job = job;
    }

    @Override
    public void write(HttpMessage message) throws IOException, HttpException
    {
        if (null != message)
        {
            if (message.containsHeader("Content-Length"))
            {
                // Defaults to 0 so a malformed length such as "12a" is ignored instead of aborting
                // the write.
                long fileSize = 0L;
                try
                {
                    fileSize = Long.parseLong(message
                            .getLastHeader("Content-Length")
                            .getValue());
                } catch (NumberFormatException e)
                {
                }
                if (fileSize > 0L)
                {
                    // Reports the parsed length as the last argument with 0 before it; e.g.
                    // Content-Length 500 gives onTransferSummary((byte) 5, 0, 500).
                    job.onTransferSummary((byte) 5, 0L, fileSize);
                }
            }

            if (message.containsHeader("Increase-Size"))
            {
                // Integer.parseInt also rejects values above Integer.MAX_VALUE, which then leave 0
                // here and skip the call.
                int rate = 0;
                try
                {
                    rate = Integer.parseInt(message
                            .getLastHeader("Increase-Size")
                            .getValue());
                } catch (NumberFormatException e)
                {
                }
                if (rate > 0)
                {
                    job.onTransfer((byte) 5, rate);
                }
            }

            // Both task checks come before the header lookup, so catalog-only tasks or tasks
            // without books never read Current-Percent.
            if (!job.catalogOnly && job.books != null
                    && message.containsHeader("Current-Percent"))
            {
                int percent = 0;
                try
                {
                    percent = Integer.parseInt(message
                            .getLastHeader("Current-Percent")
                            .getValue());
                } catch (NumberFormatException e)
                {
                }
                if (percent > 0)
                {
                    // Only strictly positive percentages are sent; e.g. "15" sends 15, "-3" sends
                    // nothing.
                    job.sendProgress(percent);
                }
            }
        }
    }
}
