/*
 * Runs the request flow off the calling thread. start builds a request from the calling app, and a
 * PmaTask on a new thread fetches whitelist entries and passes them to startMatchedServices. For
 * each entry, the device signature of the package the entry names is looked up. If the entry's own
 * list contains that signature, a service intent built from that package and the caller's package
 * name is started.
 */
package com.netease.pmassistance.core;

import android.content.Context;
import android.content.Intent;

import com.netease.pmassistance.net.DeviceUtil;

import java.util.Iterator;
import java.util.List;

/**入口类
 *对外只提供这一个类进行使用，并且控制请求的流程
 */
public final class PmaManager{

	/**在后台线程中发起请求
	 * */
	public static void start(Context mContext,String mTag,String mPayload){
		PmaRequest request = new PmaRequest(mContext,mTag,mPayload);
		PmaTask task = new PmaTask(mContext,request);
		(new Thread(task)).start();
	}

	/**为签名在白名单中的应用启动服务
	 * */
	static void startMatchedServices(Context context,List list){
		// Does nothing on a null context, a null list or an empty list.
		if(context != null && list != null && list.size() != 0)
        {
            String packageName = context.getPackageName();
            Iterator iterator = list.iterator();
            do{
                if(!iterator.hasNext())
                {
                    break;
                }
                PackageWhitelist packagewhitelist = (PackageWhitelist)iterator.next();
                String signature = DeviceUtil.getSignature(context,packagewhitelist.name);
                // If getSignature yields null or empty, contains returns false and no service is
                // started for that entry.
                if(packagewhitelist.contains(signature))
                {
                    Intent intent = DeviceUtil.buildIntent(packagewhitelist.name,packageName);
                    context.getApplicationContext().startService(intent);
                    try
                    {
                        // Pauses 10 ms between service starts. An interrupt only cuts that pause
                        // short and the loop goes on to the next entry.
                        Thread.sleep(10L);
                    }
                    catch(InterruptedException e)
                    {
                    }
                }
            } while(true);
        }
	}
}
