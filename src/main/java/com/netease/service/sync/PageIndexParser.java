/*
 * Parses an XML page index into a map from each element's id to its integer "s" attribute and
 * stores that map as the task data. toText wraps the response as a stream and runs XmlParseHandler
 * with a filter that builds the whole tree. In onRootEnd the filter passes the root to parseIndex,
 * which copies each child's id and s value into indexById. The map becomes the result even when
 * empty. A missing response calls update(1, 0). A parse exception also calls update(1, 0), after
 * closing the stream and clearing the data.
 */
package com.netease.service.sync;

import com.netease.service.download.DownloadTask;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.xml.AtomElement;
import com.netease.pris.protocol.XmlNodeFilter;
import com.netease.pris.protocol.XmlParseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 类说明：解析分页索引信息
 */
public class PageIndexParser extends DeliveryTask
{
    final DownloadTask job;
    /**
     * Maps each element id to its "s" value. It accumulates across every onRootEnd call within one
     * parse.
     */
    HashMap<String, Integer> indexById = new HashMap<String, Integer>();

    public PageIndexParser(DownloadTask job, CallbackTask delivery,
            Object obj, int timeout, int maxRetries)
    {
        super(delivery, obj, timeout, maxRetries);
        this.job = job;
    }

    public PageIndexParser(DownloadTask job,
            Vector list, Object obj, int timeout, int maxRetries)
    {
        super(list, obj, timeout, maxRetries);
        this.job = job;
    }

    @Override
    public void toText()
    {
        Object data = getData();
        // A missing response, or a status other than success or 400, is reported through update(1,
        // 0) while the data stays as it was.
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

        // Data that is neither a stream nor a byte array is treated as the same failure.
        if (inStream == null)
        {
            update(1, 0);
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
                            // Roots are created standalone and children are attached under their
                            // parent, so the tree is complete before onRootEnd reads it.
                            return null == parent ? new AtomElement(childName)
                                    : parent.addChild(childName);
                        }

                        @Override
                        public boolean onRootEnd(AtomElement element)
                        {
                            // The filter accepts nothing; the index entries are collected from the
                            // element passed to onRootEnd.
                            parseIndex(element);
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
            // The stream is set to null after closing so the catch block will not close it a
            // second time.
            inStream.close();
            inStream = null;

            // The map is stored by reference, so whoever reads the data gets the same object this
            // task filled.
            setData(indexById);// 不管有没有
        } catch (Exception e)
        {
            e.printStackTrace();
            if (inStream != null)
            {
                try
                {
                    inStream.close();
                } catch (IOException e1)
                {
                    // ignored...
                }
            }
            // A parse failure replaces the data with null even if some entries were already
            // collected.
            setData(null);
            update(1, 0);
        }
    }

    private void parseIndex(AtomElement element)
    {
        if (null == element)
        {
            return;
        }

        List<AtomElement> elements = element.getChildren();
        // A root with no children adds nothing, and the map may stay empty.
        if (null == elements || elements.size() <= 0)
        {
            return;
        }

        for (AtomElement e : elements)
        {
            // Missing attributes take the given defaults, "" and 0. A repeated id keeps only the
            // last value, e.g. two children with id "a" and s 3, then 7, leave a mapped to 7.
            indexById.put(e.getAttributeOrDefault("id", ""), e.getIntAttribute("s", 0));
        }

    }
}
