/*
 * Reads the body of a successful request, given as bytes or a stream, as text and parses it as one
 * JSON object. Failed requests or a missing body leave the data as it is.
 */
package com.netease.service.task;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.json.JSONObject;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;

/**
 * Reads a JSON response; delivers "url" when "resCode" is 0, otherwise fails with that code.
 */
public class ResCodeTask extends DeliveryTask {
	final AccountRequest request;
	
	public ResCodeTask(AccountRequest request, CallbackTask OnCompleteCallback, Object securityHandler, int urgentLevel, int submitMode) {
		super(OnCompleteCallback, securityHandler, urgentLevel, submitMode);
		this.request = request;
	}
	
	public ResCodeTask(AccountRequest request, Vector notifyList, Object securityHandler, int urgentLevel, int submitMode) {
		super(notifyList, securityHandler, urgentLevel, submitMode);
		this.request = request;
	}

	@Override
	public void toText() {
		Object t = getData();
		if (isSuccess() && t!=null) {
			InputStream xml = null;
			if (t instanceof InputStream) {
				xml = (InputStream) t;
			}
			else if (t instanceof byte[]) {
				xml = new ByteArrayInputStream((byte[]) t);
			}
			if (xml!=null) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(xml));
					StringBuilder sb = new StringBuilder();
					String line;
					// Lines are joined without their breaks, which JSON parsing does not need.
					while ((line=reader.readLine())!=null) {
						sb.append(line);
					}
					JSONObject json = new JSONObject(sb.toString());
					// optInt gives 0 when "resCode" is missing or not a number, so such a reply
					// counts as success, and a missing "url" then yields an empty string.
					int resCode = json.optInt("resCode");
					if (resCode == 0) {
						setData(json.optString("url"));
					}
					else {
						setData(null);
						update(1, resCode);
					}
					
				} 
				catch (Exception e) {
					e.printStackTrace();
					setData(null);
					update(1, 0);
				}
			}
		}
	}
}
