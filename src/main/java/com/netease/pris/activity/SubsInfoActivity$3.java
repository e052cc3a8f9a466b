/*
 * Loads the current user's stored copy of a source in the background and then sets the offline
 * controls from it. Only subscribed sources show the checkbox. When offline is on, the stored
 * level picks the radio button and the level group is shown; otherwise the group is hidden. The
 * activity keeps the running task in loadTask, so a newer load cancels it.
 */
package com.netease.pris.activity;

import android.os.AsyncTask;
import android.view.View;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.service.task.ServiceFacade;

class SubsInfoActivity$3 extends AsyncTask<Void, Void, Subscribe> {
    final SubsInfoActivity activity;
    final Subscribe subscribe;

    SubsInfoActivity$3(SubsInfoActivity activity, Subscribe subscribe) {
        super();
        this.activity = activity;
        this.subscribe = subscribe;
    }

    @Override
    protected Subscribe doInBackground(Void... params) {
        // The lookup is scoped by the current user name from ServiceFacade.
        Subscribe result = SubscribeDbManager.findMySubscribe(activity.context,
                ServiceFacade.getInstance().getUserName(), subscribe);
        return result;
    }

    @Override
    protected void onPostExecute(Subscribe result) {
        // twenty_four_btn is the default, used for level 0 and any level other than 1 or 2.
        int btnId = R.id.twenty_four_btn;
        if (result != null && result.isSubscribed()) {
            activity.offlineCheckBox.setVisibility(View.VISIBLE);
            boolean offline = result.isOffline();
            // setChecked calls the checkbox listener when the state changes. That listener writes
            // the value back and, when the value is true, starts one more load, which finds the
            // box already set.
            activity.offlineCheckBox.setChecked(offline);
            if (offline) {
                int level = result.getOfflineLevel();
                switch (level) {
                    case 1:
                        btnId = R.id.forty_eight_btn;
                        break;
                    case 2:
                        btnId = R.id.seventy_two_btn;
                        break;
                    default:
                        break;
                }
                activity.offlineGroup.setVisibility(View.VISIBLE);
                activity.offlineGroup.checkById(btnId);
            } else {
                activity.offlineGroup.setVisibility(View.GONE);
            }
        } else {
            activity.offlineCheckBox.setVisibility(View.GONE);
            activity.offlineGroup.setVisibility(View.GONE);
        }
    }
}
