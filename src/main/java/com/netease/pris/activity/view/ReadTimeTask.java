/*
 * Runs once a minute for ReadTimeTracker. It folds the time since the last tick into today's
 * stored reading total and moves lastTickTime forward. It then compares the total with a threshold
 * set in minutes. Past the threshold, it refreshes the page's social info on every tick after the
 * first. At most once per calendar day per user, it requests an online prompt whose id the
 * tracker's handler matches.
 */
package com.netease.pris.activity.view;

import com.netease.pris.image.DensityUtil;
import com.netease.pris.social.SocialTaskManager;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.util.TimerTask;

class ReadTimeTask extends TimerTask {
    final ReadTimeTracker owner;

    ReadTimeTask(ReadTimeTracker pageView) {
        owner = pageView;
    }

    @Override
    public void run() {
        long[] timing = owner.computeElapsed();
        long currentTime = timing[0];
        long totalTime = timing[1];

        owner.lastTickTime = currentTime;
        long lastPromptTime = AppPrefs.getLastGetReadBookPointTime(ServiceFacade.getInstance()
                .getUserName());
        long duration = AppPrefs.getReadBookTimesInfo() * 60 * 1000;

        // A threshold of 0 or less turns off both actions. Example: a setting of 30 means
        // 1,800,000 ms of reading today.
        if (duration > 0 && totalTime >= duration) {
            // The field is read once into a local, since stopTracking clears it.
            BookPageView pageView = owner.pageView;
            if (pageView != null) {
                if (!owner.firstTick) {
                    pageView.loadSocialInfo();
                }
                owner.firstTick = false;
            }
            // A promptId of -1 means no request is outstanding, so the next tick does not send a
            // second request while one is pending.
            if (!DensityUtil.isSameDay(currentTime, lastPromptTime) && owner.promptId == -1) {
                // promptTime is the value the handler saves as the last prompt time once the
                // response arrives.
                owner.promptTime = currentTime;
                owner.promptId = SocialTaskManager.getOnlinePromptRequest();
            }
        }
    }
}
