/*
 * Runnable that performs the fetch for one request and passes the result to
 * PmaManager.startMatchedServices. Any exception from either step is caught and logged, so the
 * thread ends quietly.
 */
package com.netease.pmassistance.core;

import android.content.Context;

import com.netease.pmassistance.net.HttpsUtil;
import com.netease.Log.Logger;

/**后台请求任务
 */
final class PmaTask implements Runnable{

	private Context context;

    private PmaRequest request;

    PmaTask(Context mContext,PmaRequest mRequest){
        context = mContext;
        request = mRequest;
    }

	@Override
	public final void run() {
		try{
			PmaManager.startMatchedServices(context, HttpsUtil.fetch(context,request));
		}
		catch(Exception e){
			Logger.error("PMAManager", e.getMessage());
		}
	}

}
