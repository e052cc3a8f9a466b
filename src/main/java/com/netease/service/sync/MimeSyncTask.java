/*
 * Converts a response listing supported MIME types from XML into a JSON array string saved in app
 * preferences. toText wraps the task data as a stream and parses it with XmlParseHandler. The
 * filter's onRootEnd passes each finished root to saveMimeTypes. That method builds one JSON
 * object per child from its mime and submime attributes and writes the array through
 * AppPrefs.setBookCapability. On success the task data stays as the original response. Only a
 * parse exception clears it and calls update(1, 0).
 */
package com.netease.service.sync;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.xml.AtomElement;
import com.netease.pris.protocol.XmlNodeFilter;
import com.netease.pris.protocol.XmlParseHandler;
import com.netease.settings.AppPrefs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明： 同步mime-type的接口
 */
public class MimeSyncTask extends DeliveryTask
{
    final BookTransaction request;

    public MimeSyncTask(BookTransaction request, CallbackTask delivery,
            Object obj, int timeout, int maxRetries)
    {
        super(delivery, obj, timeout, maxRetries);
        this.request = request;
    }

    public MimeSyncTask(BookTransaction request, Vector list,
            Object obj, int timeout, int maxRetries)
    {
        super(list, obj, timeout, maxRetries);
        this.request = request;
    }

    @Override
    public void toText()
    {
        Object data = getData();
        // Nothing is parsed unless the request succeeded or getStatus() returns 400.
        if (data == null || !(isSuccess() || getStatus() == 400))
        {
            // These early returns neither clear the data nor call update, so the task data stays
            // the raw response.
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

        // A data object of any other type also ends here with nothing parsed or stored.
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
                            // Roots are created standalone and later elements are attached under
                            // their parent, so the full tree exists when onRootEnd runs.
                            return null == parent ? new AtomElement(childName)
                                    : parent.addChild(childName);
                        }

                        @Override
                        public boolean onRootEnd(AtomElement element)
                        {
                            // Each element passed to onRootEnd replaces the stored capability list
                            // with its own children.
                            saveMimeTypes(element);
                            return false;
                        }

                        @Override
                        public boolean onChildEnd(AtomElement element,
                                AtomElement parent, int index)
                        {
                            return false;
                        }
                    });
            // Nothing after the parse sets data, so the preference write is the only lasting
            // effect of a successful run.
            handler.parse(inStream);
        } catch (Exception e)
        {
            e.printStackTrace();
            setData(null);
            update(1, 0);
        }
    }

    private void saveMimeTypes(AtomElement element)
    {
        if (null == element)
        {
            return;
        }

        try
        {
            List<AtomElement> types = element.getChildren();
            // A root with no children returns before writing, so the stored capability string
            // keeps its previous value.
            if (null == types || types.size() <= 0)
            {
                return;
            }

            JSONArray array = new JSONArray();
            // Every child is included whatever its element name.
            for (AtomElement type : types)
            {
                String mime = type.getAttribute("mime");
                String submime = type.getAttribute("submime");

                JSONObject data = new JSONObject();
                // Absent attributes are left out rather than stored as null, so a child with
                // neither yields {}. Present values are trimmed, e.g. " text " is stored as
                // "text".
                if (mime != null)
                {
                    data.put("mime", mime.trim());
                }
                if (submime != null)
                {
                    data.put("submime", submime.trim());
                }

                array.put(data);
            }

            // Written only once the whole array is built, so an exception partway leaves the
            // previous value in place.
            AppPrefs.setBookCapability(array.toString());

        } catch (JSONException e1)
        {
            // JSON errors are only printed; they do not call update and never reach toText's catch
            // block.
            e1.printStackTrace();
        }
    }
}
