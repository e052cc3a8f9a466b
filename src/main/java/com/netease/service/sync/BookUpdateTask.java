/*
 * Parses an XML response to decide whether any listed book is newer than its locally stored
 * record. toText wraps the task data (a stream or byte array) as a stream and parses it with
 * XmlParseHandler. The filter's onRootEnd hands the finished element to checkUpdates. That method
 * takes each book element's id and latest time from its entry and payinfo children. It compares
 * that time with the record BookDao finds for the request's sourceName. After parsing, the task
 * data is replaced by the Boolean hasUpdate, or by null with update(1, 0) if parsing throws.
 */
package com.netease.service.sync;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.xml.AtomElement;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.protocol.XmlNodeFilter;
import com.netease.pris.protocol.XmlParseHandler;
import com.netease.util.Iso8601DateFormat;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * 类说明：判断书籍是否更新的任务。
 */
public class BookUpdateTask extends DeliveryTask
{
    /**
     * Supplies the sourceName used when looking up stored book records.
     */
    final BookTransaction request;
    /**
     * Set to true by checkUpdates once any book is newer than its record and never reset, so later
     * books cannot turn it back to false.
     */
    boolean hasUpdate = false;

    public BookUpdateTask(BookTransaction request,
            CallbackTask delivery, Object obj, int timeout, int maxRetries)
    {
        super(delivery, obj, timeout, maxRetries);
        this.request = request;
    }

    public BookUpdateTask(BookTransaction request,
            Vector list, Object obj, int timeout, int maxRetries)
    {
        super(list, obj, timeout, maxRetries);
        this.request = request;
    }

    @Override
    public void toText()
    {
        Object data = getData();
        // Nothing is parsed unless the request succeeded or getStatus() returns 400; otherwise
        // the data is left untouched.
        if (data == null || !(isSuccess() || getStatus() == 400))
        {
            return;
        }

        // Data of any type other than InputStream or byte[] leaves this null, and the method
        // returns without touching the data.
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
            return;
        }

        try
        {
            XmlParseHandler handler = new XmlParseHandler(
                    new XmlNodeFilter()
                    {
                        @Override
                        public boolean onRootStart(AtomElement element)
                        {
                            return false;
                        }

                        @Override
                        public boolean onChildStart(AtomElement element,
                                AtomElement parent, int index)
                        {
                            return false;
                        }

                        @Override
                        public AtomElement createChild(AtomElement parent,
                                String childName, int index)
                        {
                            // Roots are created standalone and every later element is attached
                            // under its parent, so the tree is complete by the time onRootEnd sees
                            // it.
                            return null == parent ? new AtomElement(childName)
                                    : parent.addChild(childName);
                        }

                        @Override
                        public boolean onRootEnd(AtomElement element)
                        {
                            // The filter accepts nothing; the update check runs on the element
                            // passed to onRootEnd.
                            checkUpdates(element);
                            return false;
                        }

                        @Override
                        public boolean onChildEnd(AtomElement element,
                                AtomElement parent, int index)
                        {
                            return false;
                        }
                    });
            handler.parse(inStream);

            // Stored as a Boolean; false when no book was newer, including when the response had
            // no book children.
            setData(hasUpdate);
        } catch (Exception e)
        {
            e.printStackTrace();
            setData(null);
            // Only this exception path reports update(1, 0); the early returns above report
            // nothing.
            update(1, 0);
        }
    }

    private void checkUpdates(AtomElement element)
    {
        if (null == element)
        {
            return;
        }

        List<AtomElement> books = element.getChildren();
        if (null == books || books.size() <= 0)
        {
            return;
        }

        for (AtomElement book : books)
        {
            // Names are compared case-insensitively, so "BOOK" or "Book" also count, and any other
            // child is skipped.
            if (!book.getName().equalsIgnoreCase("book"))
            {
                continue;
            }

            String id = book.getAttribute("id");
            // Stays 0 when neither child has a parsable time; a book then counts as changed only
            // if its stored endOffset is negative.
            long updated = 0;
            AtomElement entry = book.getChild("entry");
            if (entry != null)
            {
                updated = parseDate(entry.getAttribute("updated"));
            }
            AtomElement payinfo = book.getChild("payinfo");
            if (payinfo != null)
            {
                long payTime = parseDate(payinfo.getAttribute("updated"));
                // The later of the two times is kept; e.g. entry at 1000 ms and payinfo at 2000 ms
                // give 2000.
                if (payTime > updated)
                {
                    updated = payTime;
                }
            }

            BookLayout record = BookDao.findBookRecord(
                    ShareTextHelper.getContext(), request.sourceName, id);
            // A book with no stored record is never flagged. A record whose endOffset is below the
            // newest time is flagged, e.g. endOffset 1500 against 2000.
            if(record != null && record.endOffset < updated){
                //有更新
                hasUpdate = true;
            }
        }
    }

    /**
     * Converts an ISO 8601 string to epoch milliseconds; a null result or any thrown exception
     * yields 0.
     */
    private long parseDate(String date)
    {
        long time = 0;
        Date parsed;
        try
        {
            parsed = Iso8601DateFormat.sharedInstance().parse(date);
            if (parsed != null)
            {
                return parsed.getTime();
            }
        } catch (Exception e1)
        {
        }

        return time;
    }
}
