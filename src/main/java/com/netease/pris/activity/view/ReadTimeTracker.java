/*
 * Accumulates each user's daily reading time in AppPrefs and triggers a reading prompt once a
 * threshold is reached. startTracking sets lastTickTime and schedules a ReadTimeTask at a fixed 60
 * s rate. Both that task and stopTracking call computeElapsed to add the time since lastTickTime
 * to the stored total. The constructors register promptListener with SocialTaskManager, and the
 * registration lasts until unregisterPrompt is called. pageView, promptId, promptTime and
 * firstTick are shared with the task's timer thread.
 */
package com.netease.pris.activity.view;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppPromptInfo;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.Timer;

public class ReadTimeTracker {
    private ReadTimeTask timerTask;
    private Timer timer;
    BookPageView pageView;
    /**
     * The wall-clock time up to which reading has been counted. The task advances it after each
     * computeElapsed.
     */
    long lastTickTime;
    long promptTime;
    /**
     * -1 means no prompt request is outstanding; any other value is the id the handler is waiting
     * for.
     */
    int promptId = -1;
    /**
     * Makes the first tick past the threshold skip loadSocialInfo.
     */
    boolean firstTick = true;

    private SocialResponseHandler promptListener = new SocialResponseHandler() {
        @Override
        public void onReadingPrompt(int requestId, AppPromptInfo info) {
            // Responses for other request ids are ignored. On a match, the id is reset, the prompt
            // is shown and promptTime is stored, so no further prompt is requested that day.
            if (promptId == requestId) {
                promptId = -1;
                ToastUtils.showPromptToast(ShareTextHelper.getContext(), info);
                AppPrefs.setLastGetReadBookPointTime(
                        ServiceFacade.getInstance().getUserName(), promptTime);
            }
        };

        @Override
        public void onReadingPromptFailed(int requestId, int errorCode, String message) {
            // A failure only clears the id. No last time is saved, so a later tick can request
            // again.
            if (promptId == requestId) {
                promptId = -1;
            }
        };
    };

    public ReadTimeTracker() {
        registerPrompt();
    }

    public ReadTimeTracker(BookPageView view) {
        pageView = view;
        registerPrompt();
    }

    private void registerPrompt() {
        SocialTaskManager.getInstance().registerObserver(promptListener);
    }

    public void unregisterPrompt() {
        SocialTaskManager.getInstance().unregisterObserver(promptListener);
    }

    /**
     * lastTickTime is reset on every call, but a call made while already running schedules nothing
     * new.
     */
    public void startTracking() {
        lastTickTime = System.currentTimeMillis();
        if (timer == null) {
            timer = new Timer();
            timerTask = new ReadTimeTask(this);
            timer.scheduleAtFixedRate(timerTask, 0, 60000L);
        }
    }

    public void stopTracking() {
        // Cleared before the final flush so a tick that has not yet read it skips loadSocialInfo.
        pageView = null;
        // The final flush counts the time since the last tick into today's total.
        computeElapsed();

        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * If the last record is from today, adds currentTime − lastTickTime to the stored total;
     * otherwise the new day's total starts from that span. It stores both values and leaves
     * lastTickTime unchanged. Example: 10 min stored today plus 1 min since the last tick gives 11
     * min.
     */
    final long[] computeElapsed() {
        long currentTime = System.currentTimeMillis();
        long totalTime = 0;
        if (DensityUtil.isSameDay(currentTime, AppPrefs.getLastRecordReadBookTime(ServiceFacade
                .getInstance().getUserName()))) {
            totalTime = AppPrefs.getReadBookTotalTime(ServiceFacade.getInstance().getUserName())
                    + (currentTime - lastTickTime);
        } else {
            totalTime = currentTime - lastTickTime;
        }
        AppPrefs.setReadBookTotalTime(ServiceFacade.getInstance().getUserName(), totalTime);
        AppPrefs.setLastRecordReadBookTime(ServiceFacade.getInstance().getUserName(), currentTime);
        return new long[] { currentTime, totalTime };
    }
}
