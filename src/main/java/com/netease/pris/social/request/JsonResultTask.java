/*
 * Checks the raw text of a successful delivery as a JSON reply. A resCode other than 0 replaces
 * the data with resDesc and calls update(1, resCode). Text that is not JSON clears the data and
 * calls update(1, 0). A valid reply leaves the parsed JSONObject as the data, and a failed or
 * empty delivery leaves null.
 */
package com.netease.pris.social.request;

import com.netease.framework.task.CallbackTask;
import com.netease.framework.task.DeliveryTask;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResultTask extends DeliveryTask {

	public JsonResultTask(CallbackTask parent, Object data, int successCode,
			int failCode) {
		super(parent, data, successCode, failCode);
	}

	@Override
	public void toText() {
		super.toText();
		if (null != getData() && isSuccess()) {
			try {
				JSONObject jobj = new JSONObject((String) getData());
				// optInt gives 0 when resCode is absent, so such a reply counts as success.
				int resCode = jobj.optInt("resCode");
				if (resCode != 0) {
					setData(jobj.optString("resDesc"));
					update(1, resCode);
				} else {
					setData(jobj);
				}
			} catch (JSONException e) {
				setData(null);
				update(1, 0);
			}
		} else {
			setData(null);
		}
	}
}
