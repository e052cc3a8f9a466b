/*
 * Reads progress headers from an HTTP message and forwards them to the download task it was built
 * with; the message itself is only read. For Content-Length, Increase-Size and Current-Percent it
 * parses the last header value. A non-numeric value becomes zero, and only positive numbers are
 * passed on. They go to onTransferSummary, onTransfer and sendProgress respectively, in that
 * order.
 */
package com.netease.service.sync;

import com.netease.service.download.DownloadTask;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpMessage;
import org.apache.http.io.HttpMessageWriter;

class BookDownloadTransaction$1 implements HttpMessageWriter
{
    /**
     * The task that receives every report; assigned once in the constructor and never replaced.
     */
    final DownloadTask job;

    BookDownloadTransaction$1(DownloadTask job)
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
                // A value that fails to parse leaves 0 here. That, or any negative length such as
                // -1, fails the positive check below, so no summary is sent.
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
                    // The second argument is fixed at 0 and the parsed length goes last; e.g. a
                    // header of 2048 calls onTransferSummary((byte) 5, 0, 2048).
                    job.onTransferSummary((byte) 5, 0L, fileSize);
                }
            }

            if (message.containsHeader("Increase-Size"))
            {
                int rate = 0;
                try
                {
                    rate = Integer.parseInt(message
                            .getLastHeader("Increase-Size")
                            .getValue());
                } catch (NumberFormatException e)
                {
                }
                // Zero, negative and unparsable increments are dropped rather than forwarded.
                if (rate > 0)
                {
                    job.onTransfer((byte) 5, rate);
                }
            }

            // Percent is forwarded only when the task is not catalog-only and its books field is
            // non-null. For example, "42" calls sendProgress(42), while "0" or "x" sends nothing.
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
                    job.sendProgress(percent);
                }
            }
        }
    }
}
