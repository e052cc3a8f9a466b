/*
 * Turns a JSON response into a list of BookKeyInfo link entries and stores it as the task data.
 * toText joins the whole stream into one string. When resCode is 0, it builds one entry per
 * element of links. A group entry gets an items array, each item holding a section id, cipher and
 * nonce, while a plain entry holds those three fields itself. Every failure path sets no list and
 * calls update(1, ...): a non-zero resCode is passed as the second argument, and all other
 * failures pass 0.
 */
package com.netease.service.sync;

import com.netease.service.download.DownloadTask;
import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.book.model.BookKeyInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明：解析链接列表任务
 */
public class LinkListParser extends DeliveryTask
{

    final DownloadTask job;

    public LinkListParser(DownloadTask job,
            CallbackTask delivery, Object obj, int timeout, int maxRetries)
    {
        super(delivery, obj, timeout, maxRetries);
        this.job = job;
    }

    public LinkListParser(DownloadTask job,
            Vector list, Object obj, int timeout, int maxRetries)
    {
        super(list, obj, timeout, maxRetries);
        this.job = job;
    }

    @Override
    public void toText()
    {
        Object data = getData();
        // Missing data, or a status other than success or 400, is reported through update(1, 0)
        // while the data is left as it was.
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

        // Data that is neither a stream nor a byte array is reported the same way as a failed
        // request.
        if (inStream == null)
        {
            update(1, 0);
            return;
        }

        try
        {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(inStream));
            String temp = null;

            StringBuilder buffer = new StringBuilder();
            // readLine drops the line breaks, so the joined text has no separators between lines.
            while ((temp = reader.readLine()) != null)
            {
                buffer.append(temp);
            }

            JSONObject jsonObj = new JSONObject(buffer.toString());
            // optInt returns 0 when resCode is absent or not a number, so such a response takes
            // the success branch.
            int resCode = jsonObj.optInt("resCode");
            if (resCode == 0)
            {
                // getJSONArray throws when links is missing, which ends in the catch block with
                // null data; an empty array yields an empty list.
                JSONArray links = jsonObj.getJSONArray("links");
                ArrayList<BookKeyInfo> result = new ArrayList<BookKeyInfo>();
                if (links != null && links.length() > 0){
                    for (int i = 0; i < links.length(); ++i){
                        JSONObject linkObj = links.getJSONObject(i);
                        BookKeyInfo link = new BookKeyInfo();

                        // A missing type becomes 0 and a missing link becomes an empty string
                        // through the opt accessors.
                        link.requestType = linkObj.optInt("type");

                        link.url = linkObj.optString("link");
                        if (link.isGroup()){
                            // A group without an items array throws here and fails the whole
                            // parse. An empty items array leaves link.items unassigned here, but
                            // the group is still added.
                            JSONArray items = linkObj.getJSONArray("items");

                            if(items!=null && items.length()>0){
                                link.items = new BookKeyInfo[items.length()];
                                for(int index = 0;index<items.length();++index){
                                    JSONObject item = items.getJSONObject(index);
                                    link.items[index] = new BookKeyInfo();
                                    // Missing item fields become empty strings through optString
                                    // rather than null.
                                    link.items[index].chapterId = item.optString("sectionId");
                                    link.items[index].cp = item.optString("cipher");
                                    link.items[index].nn = item.optString("nonce");
                                }
                            }
                            result.add(link);
                        } else {
                            link.chapterId = linkObj.optString("sectionId");
                            link.cp = linkObj.optString("cipher");
                            link.nn = linkObj.optString("nonce");
                            result.add(link);
                        }
                    }
                }
                // The list keeps the order of the links array, with one entry per element.
                setData(result);
            }
            else
            {
                setData(null);
                update(1, resCode);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            // On failure the input stream is closed, ignoring any error from close, before the
            // data is cleared.
            if (inStream != null)
            {
                try
                {
                    inStream.close();
                } catch (IOException e1)
                {
                }
            }
            setData(null);
            update(1, 0);
        }

    }
}
