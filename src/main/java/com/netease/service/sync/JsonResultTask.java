/*
 * Reads a JSON reply for BookTransaction ids 1621 and 1622 and turns its resCode into the
 * delivery's outcome. toText accepts a success or status-400 body given as an InputStream or byte
 * array, reads it into one string and parses that as a JSON object. resCode 0 replaces the data
 * with Integer 0 and leaves the status alone. Any other code clears the data and calls update(1,
 * code).
 */
package com.netease.service.sync;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;

import org.json.JSONObject;

public class JsonResultTask extends DeliveryTask
{
    final BookTransaction transaction;
    
    public JsonResultTask(BookTransaction caller, CallbackTask task, Object data, int serial, int failreason)
    {
        super(task, data, serial, failreason);
        this.transaction = caller;
    }
    
    public JsonResultTask(BookTransaction caller, Vector tasks, Object data, int serial, int failreason)
    {
        super(tasks, data, serial, failreason);
        this.transaction = caller;
    }

    @Override
    public void toText()
    {
        Object temp = getData();
        // Any other status, or no data, leaves the delivery as DeliveryTask set it.
        if (temp != null && (isSuccess() || getStatus() == 400))
        {
            InputStream in = null;
            if (temp instanceof InputStream)
            {
                in = (InputStream)temp;
            }
            else if (temp instanceof byte[])
            {
                in = new ByteArrayInputStream((byte[])temp);
            }
            if (in != null)
            {
                StringBuilder content = new StringBuilder();
                BufferedReader reader = null;
                try
                {
                    // No charset is given, so bytes are decoded with the platform default, using
                    // an 8192-char buffer.
                    reader = new BufferedReader(new InputStreamReader(in), 8192);
                    String line = null;
                    // Lines are joined without separators, which is harmless for JSON. A missing
                    // resCode counts as 9999, a failure. An empty body leaves the data and status
                    // untouched, and a parse error clears the data and fails with 9999.
                    while ((line = reader.readLine()) != null)
                    {
                        content.append(line);
                    }
                    if (content.length() > 0)
                    {
                        JSONObject json = new JSONObject(content.toString());
                        int code = json.optInt("resCode", 9999);
                        if (code == 0)
                        {
                            setData(Integer.valueOf(0));
                        }
                        else
                        {
                            setData(null);
                            update(1, code);
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    setData(null);
                    update(1, 9999);
                }
                finally
                {
                    // Closing the BufferedReader also closes the wrapped input stream.
                    try
                    {
                        if (reader != null)
                            reader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
