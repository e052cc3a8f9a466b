/*
 * Reports one event for a given caller to the DATracker client and then shuts the client down. run
 * builds a new tracker by reflection, tags it with the device id, logs in a user string, resumes,
 * and tracks the event with the caller as both label and custom value. It then uploads and closes
 * after a five-second wait. Any exception along the way is printed and ends the task.
 */
package com.netease.pris.stat;

import android.content.Context;

import com.netease.mobidroid.DATracker;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.service.task.ServiceFacade;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

final class TrackerEventTask implements Runnable {
    final Context context;
    final String caller;

    TrackerEventTask(Context context, String caller) {
        this.context = context;
        this.caller = caller;
    }

    public void run() {
        try {
            Context tracketContext = context.getApplicationContext();
            DATracker tracker = createTracker(tracketContext);
            tracker.setCustomId(PrisDeviceInfo.getUdid(context));
            // Guests are identified as (udid,-1); signed-in users as (displayName,loginTypeCode).
            if (ServiceFacade.getInstance().isGuest()) {
                tracker.loginUser("(" + PrisDeviceInfo.getUdid(tracketContext)
                        + ",-1)");
            } else {
                tracker.loginUser("("
                        + ServiceFacade.getInstance()
                                .getDisplayName()
                        + ","
                        + ServiceFacade.getInstance()
                                .getLoginTypeCode() + ")");
            }

            tracker.resume();
            Map<String, Object> customMap = new HashMap<String, Object>();
            customMap.put("caller", caller);
            tracker.trackEvent("z-24", "common", caller, customMap);
            tracker.upload();
            // 发送完后5秒关闭
            Thread.sleep(5 * 1000);
            tracker.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the six-argument constructor and makes it accessible, so a non-public constructor
     * can still be called. Any failure is rethrown to run's catch.
     */
    private DATracker createTracker(Context context) throws Exception {
        try {
            Class<?> dataTrackerClass = Class
                    .forName("com.netease.mobidroid.DATracker");

            String _App_Key = "YOUR_APP_KEY";
            String _Channel = EventTracker.getChannel(context);
            String _Version = EventTracker.getAppVersion(context);

            boolean _TEST = true;
            boolean _SAVE_WITHOUT_ERROR = false;
            Class<?>[] params = {
                    Context.class, String.class, String.class, String.class,
                    boolean.class, boolean.class
            };
            Object[] objs = {
                    context, _App_Key, _Channel, _Version, _TEST,
                    _SAVE_WITHOUT_ERROR
            };
            Constructor<?> tracker = dataTrackerClass.getDeclaredConstructor(params);
            tracker.setAccessible(true);
            return (DATracker) tracker.newInstance(objs);
        } catch (Exception e) {
            throw e;
        }
    }
}
