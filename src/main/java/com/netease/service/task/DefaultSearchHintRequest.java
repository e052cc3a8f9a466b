/*
 * Reads a default search-hint response from an InputStream or byte array line by line and joins
 * the lines into one string. It parses that string as a JSON object, and when the object's resCode
 * is 0 the task data becomes a single SearchWord built from it. Any other outcome clears the data
 * and reports the code.
 */
package com.netease.service.task;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;
import com.netease.pris.atom.data.SearchWord;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

class DefaultSearchHintRequest extends DeliveryTask {

	public DefaultSearchHintRequest(CallbackTask callback, Object data, int type,
			int serial) {
		super(callback, data, type, serial);
	}

	@Override
	public void toText() {
		Object data = getData();
		if (data == null)  return;
		// A failed response is still parsed when getStatus() returns 400.
		if (!isSuccess() && getStatus() != 400) return;
		
		InputStream is = null;
		if (data instanceof InputStream) {
			is = (InputStream) data;
		} else if (data instanceof byte[]) {
			is = new ByteArrayInputStream((byte[])data);
		}
		// For any other data type no update is sent and the data is left unchanged.
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String s;
			int resCode = 0;
			try {
				BufferedReader rd = new BufferedReader(new InputStreamReader(is), 8192);
				while((s = rd.readLine()) != null) {
					sb.append(s);
				}
				
				if(sb.length() > 0) {
					JSONObject object = new JSONObject(sb.toString());
					// A missing resCode falls back to 9999, so a body without it is reported as
					// update(1, 9999).
					resCode = object.optInt("resCode", 9999);
					if(resCode == 0) {
						setData(new SearchWord(object));
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			// Reached on an empty body, a nonzero resCode or any exception; resCode is still 0 if
			// the failure came before it was read.
			setData(null);
			update(1, resCode);
		}
	}

}
