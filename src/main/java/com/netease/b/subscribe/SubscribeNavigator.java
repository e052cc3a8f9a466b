/*
 * Entry points for opening subscription detail screens and for trimming the activity stack. The
 * openSubsInfo variants forward to SubsInfoActivity starters with fixed option values, and the
 * remaining methods query or finish entries in ActivityStack. navigateToMain decides whether to
 * show the splash screen, open the main grid or bring the launcher task forward. The shared
 * suppressNavigation flag lets clearToMainGrid finish activities while navigateToMain stays
 * inactive.
 */
package com.netease.b.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.framework.ActivityStack;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.activity.PRISActivityFlasScreen;
import com.netease.pris.activity.PrisWXEntryActivity;
import com.netease.pris.activity.SubsInfoActivity;
import com.netease.pris.activity.SubsSourceActivity;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.wxapi.WXEntryActivity;
import com.netease.settings.AppPrefs;
import com.netease.social.activity.PAccountSetupStepOne;
import com.netease.social.activity.PAccountSetupStepTwo;
import com.netease.social.activity.PhoneLoginActivity;
import com.netease.social.activity.WeiboLoginFinalStep;

import java.util.HashSet;

public class SubscribeNavigator {

    /**
     * True only during clearToMainGrid's finishing pass; while it is set, navigateToMain returns
     * without starting anything.
     */
    public static boolean suppressNavigation = false;

    public static void openSubsInfo(Context context, Subscribe subs) {
        SubsInfoActivity.start(context, subs);
    }

    public static void openSubsInfoWithSource(Context context, Subscribe subs, String source) {
        SubsInfoActivity.startFromStatistic(context, subs, source);
    }

    public static void openSubsInfoWithSourceAndIndex(Context context, Subscribe subs, String source, int index) {
        SubsInfoActivity.startFromStatisticAndSource(context, subs, source, index);
    }

    public static void openSubsInfoWithFlag(Context context, Subscribe subs, boolean autoOpen) {
        // Differs from openSubsInfoPlain only in passing autoOpen through and setting the third
        // option to true.
        SubsInfoActivity.startWithOptions(context, subs, autoOpen, false, true);
    }

    public static void openSubsInfoWithFlagAndSource(Context context, Subscribe subs, boolean autoOpen, String source) {
        SubsInfoActivity.startWithAutoDownload(context, subs, autoOpen, source);
    }

    public static void openSubsInfoPlain(Context context, Subscribe subs) {
        SubsInfoActivity.startWithOptions(context, subs, false, false, false);
    }

    public static void openSubsInfoWithFlagAndIndex(Context context, Subscribe subs, boolean autoOpen, int index) {
        SubsInfoActivity.startWithFrom(context, subs, autoOpen, false, index);
    }
    
    public static void clearToMainGrid() {
        HashSet<Class> exception = new HashSet<Class>();
        exception.add(MainGridActivity.class);
        // The flag is raised before finishing and restored in finally, so it is cleared even when
        // finishing throws and later navigation is not blocked.
        suppressNavigation = true;
        try {
        	ActivityStack.getInstance().finishActivitiesExcept(exception);
		} catch (Exception e) {
			// do nothing
		} finally {
			suppressNavigation = false;
		}
    }
    
    public static void navigateToMain(Activity activity, Class entryActivity) {
    	if (!suppressNavigation) {
	        // When the entry activity is the only one left, a first login or a true result from
	        // isSoftwareVersionOlder for the current version name shows the splash screen. In
	        // every other case the main grid opens directly.
	        if (SubscribeNavigator.isOnlyActivity(entryActivity)) {
	            if (AppPrefs.isFirstLogin()) {
	                PRISActivityFlasScreen.start(activity);
	            } else {
		        	String versionName = ScreenUtils.getAppVersionName(PrisApp.getInstance());
	        		if (AppPrefs.isSoftwareVersionOlder(versionName)) {
	                    PRISActivityFlasScreen.start(activity);
	        		} else {
	        			MainGridActivity.startMainGrid(activity);
	        		}
	            }
	        } else {
	            // Otherwise a launcher-style intent for the splash screen is sent, unless the main
	            // grid is on top. NEW_TASK plus RESET_TASK_IF_NEEDED is used when the main grid
	            // exists in the stack, and NEW_TASK alone when it does not.
	            Intent startMain = new Intent(activity, PRISActivityFlasScreen.class);
	            startMain.setAction(Intent.ACTION_MAIN);
	            startMain.addCategory(Intent.CATEGORY_LAUNCHER);
	            if (!isTopActivity(MainGridActivity.class)) {
	                if (isActivityInStack(MainGridActivity.class)) {
	                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	                } else {
	                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                }
	                activity.startActivity(startMain);
	            }
	        }
    	}
    }
    
    public static boolean isTopActivity(Class activityClass) {
        // Compares against the activity ActivityStack reports as previous; returns false when
        // there is none.
        Activity activity = ActivityStack.getInstance().getPreviousActivity();
        return activity != null && activity.getClass().equals(activityClass);
    }
    
    public static int getActivityStackSize() {
        return ActivityStack.getInstance().getActivityCount();
    }

    public static boolean isOnlyActivity(Class activityClass) {
        // True only when the stack holds exactly one activity and it is of the given class.
        return ActivityStack.getInstance().getActivityCount() == 1
                && ActivityStack.getInstance().hasActivity(activityClass);
    }

    public static boolean isActivityInStack(Class activityClass) {
        return ActivityStack.getInstance().hasActivity(activityClass);
    }

    public static boolean isActivityRunning(Class activityClass) {
        // Answers whether the class sits at the bottom of the stack, not merely whether an
        // instance exists.
        return ActivityStack.getInstance().isBottomActivity(activityClass);
    }

    /**
     * <p>
     * 关闭所有的订阅内容列表。
     * </p>
     */
    public static void closeSubsSource() {
        // Checked first so that finishActivitiesAbove is called only when a SubsSourceActivity is
        // present to anchor on.
        if (ActivityStack.getInstance().hasActivity(SubsSourceActivity.class)) {
            ActivityStack.getInstance().finishActivitiesAbove(
                    SubsSourceActivity.class);
        }
    }
    
    public static void registerLoginActivities() {
        // Here the set is the group of login and account-setup screens passed to
        // finishActivitiesOf, unlike clearToMainGrid, where the set names what
        // finishActivitiesExcept leaves alone.
        HashSet<Class> exception = new HashSet<Class>();
        exception.add(PhoneLoginActivity.class);
        exception.add(PAccountSetupStepOne.class);
        exception.add(PAccountSetupStepTwo.class);
        exception.add(WeiboLoginFinalStep.class);
        exception.add(WXEntryActivity.class);
        exception.add(PrisWXEntryActivity.class);
        ActivityStack.getInstance().finishActivitiesOf(exception);
    }

}
