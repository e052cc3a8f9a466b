/*
 * Keeps one process-wide stack of live activities. The earliest added activity sits at index 0 and
 * the newest on top. Activities add themselves through the static pushActivity and leave through
 * popActivity, as BasePreferenceActivity does in onCreate and onDestroy. The bulk finish methods
 * scan from the top down, collect their matches into a list, and then call finish on each one.
 * Only finishAndRemoveActivitiesOf also takes entries off the stack; the others leave that to each
 * activity's own destroy path. Classes are compared by exact runtime class.
 */
package com.netease.framework;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class ActivityStack {
    private ActivityStack() {
    }

    /**
     * Created on the first getInstance call; every static helper below goes through this one
     * instance.
     */
    private static ActivityStack instance;

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }

        return instance;
    }

    /**
     * Duplicates are allowed, because addActivity does not check whether the activity is already
     * held.
     */
    public Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * Removes only the first entry equal to the argument; a null argument or an absent activity
     * leaves the stack unchanged.
     */
    public void removeActivity(Activity a) {
        if (a != null) {
            activityStack.remove(a);
        }
    }

    /**
     * Throws NoSuchElementException on an empty stack, because Stack.lastElement does not return
     * null.
     */
    public Activity getTopActivity() {
        return activityStack.lastElement();
    }

    public void addActivity(Activity a) {
        if (a != null) {
            activityStack.add(a);
        }
    }

    /**
     * Newest matches are finished first. Since matching uses getClass, a subclass of a listed
     * class is not finished.
     */
    public void finishActivitiesOf(HashSet<Class> targetClasses){
        int count = activityStack.size();
        List<Activity> removal = new ArrayList<Activity>();

        for (int i = count - 1; i >= 0; --i) {
            Activity activity = activityStack.elementAt(i);
            if (targetClasses.contains(activity.getClass())) {
                removal.add(activity);
            }
        }

        for (Activity activity : removal) {
            activity.finish();
        }
    }

    /**
     * All matches are gathered before any removal, so removing entries cannot shift the indices
     * the scan is still walking.
     */
    public void finishAndRemoveActivitiesOf(HashSet<Class> targetClasses) {
        int count = activityStack.size();
        List<Activity> removal = new ArrayList<Activity>();

        for (int i = count - 1; i >= 0; --i) {
            Activity activity = activityStack.elementAt(i);
            if (targetClasses.contains(activity.getClass())) {
                removal.add(activity);
            }
        }

        for (Activity activity : removal) {
            removeActivity(activity);
            activity.finish();
        }
    }

    /**
     * Finishes from the top down to and including the first activity of targetClass. With [A, B,
     * C] and target B, C and then B are finished. If nothing matches, every held activity is
     * finished.
     */
    public void finishActivitiesAbove(Class targetClass){
        int count = activityStack.size();
        List<Activity> removal = new ArrayList<Activity>();

        for (int i = count - 1; i >= 0; --i) {
            Activity activity = activityStack.elementAt(i);
            removal.add(activity);
            if (targetClass.equals(activity.getClass())) {
                break;
            }
        }

        for (Activity activity : removal) {
            activity.finish();
        }
    }

    /**
     * Keeps the target itself: with [A, B, C] and target B, only C is finished. Null entries are
     * skipped, and when the target is absent every activity is finished.
     */
    public void finishActivitiesUntil(Class targetClass) {
        int count = activityStack.size();
        List<Activity> removal = new ArrayList<Activity>();

        for (int i = count - 1; i >= 0; --i) {
            Activity activity = activityStack.elementAt(i);
            if (activity == null) {
                continue;
            }

            if (targetClass.equals(activity.getClass())) {
                break;
            }

            removal.add(activity);
        }

        for (Activity activity : removal) {
            activity.finish();
        }
    }

    /**
     * Scans from the bottom up and returns on the first exact class match.
     */
    public boolean hasActivity(Class targetClass) {
        int count = activityStack.size();
        for (int i = 0; i < count; i++) {
            if (targetClass.equals(activityStack.elementAt(i).getClass())) {
                return true;
            }
        }
        return false;
    }

    public void finishActivitiesExcept(HashSet<Class> exceptClasses) {
        int count = activityStack.size();
        List<Activity> removal = new ArrayList<Activity>();

        for (int i = count - 1; i >= 0; --i) {
            Activity activity = activityStack.elementAt(i);
            // The inverse of finishActivitiesOf: every activity whose exact class is not listed
            // gets finished, newest first.
            if (!exceptClasses.contains(activity.getClass())) {
                removal.add(activity);
            }
        }

        for (Activity activity : removal) {
            activity.finish();
        }
    }

    public int getActivityCount(){
        return activityStack == null ? 0 : activityStack.size();
    }

    /**
     * True when the earliest added activity has exactly this class; an empty stack gives false.
     */
    public boolean isBottomActivity(Class targetClass) {
        return activityStack.size() > 0 && targetClass.equals(activityStack.get(0).getClass());
    }

    /**
     * Returns the entry just below the top, or null when fewer than two activities are held.
     */
    public Activity getPreviousActivity() {
        return activityStack.size() > 1 ? activityStack.elementAt(activityStack.size() - 2) : null;
    }

    public static void pushActivity(Activity activity) {
        getInstance().addActivity(activity);
    }

    public static void popActivity(Activity activity) {
        getInstance().removeActivity(activity);
    }

    /**
     * Notifies from the bottom upward, and only activities that implement TriggerListener.
     */
    public void refreshAll() {
        for (int i = 0; i < activityStack.size(); ++i) {
            Activity activity = activityStack.get(i);
            if (activity instanceof TriggerListener) {
                ((TriggerListener)activity).onTriggered();
            }
        }

    }

    public static void onActivityPaused(Activity activity) {
    }

    public static void onActivityResumed(Activity activity) {
    }

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityStopped(Activity activity) {
    }
}
