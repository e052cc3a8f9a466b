/*
 * Handles PrisTaskManager results for the source detail screen. Single-source fetches refresh the
 * header, subscribe results switch the buttons, and page errors fall back to the stored record.
 * Most branches first remove the request id from the activity's pendingRequestIds and act only if
 * it was there, so results for requests made elsewhere are skipped or only used to refresh a
 * matching source. notifyFeedPage also drives the start-up order: the first single-entry page sets
 * firstLoad false, rebuilds subscribe and calls loadRelated, whose later page is shown as the
 * related strip.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.Toast;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.ActivityStack;
import com.netease.juvpris.R;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.protocol.FeedResponse;
import com.netease.service.task.ServiceFacade;
import com.netease.service.request.ResultHolder;

class SubsInfoActivity$10 extends ResultHandler {
    final SubsInfoActivity activity;

    SubsInfoActivity$10(SubsInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void reset() {
        activity.hideHeadProgress();
    }

    @Override
    public void notifyFeedDetail(int reqId, FeedResponse fr) {
        activity.dismissLoading();
        // With no response only the pending id is dropped, and the buttons are left as they were.
        if (fr == null) {
            {
                if (activity.pendingRequestIds.contains(Integer.valueOf(reqId))) {
                    activity.pendingRequestIds.remove(Integer.valueOf(reqId));
                }
            }
        } else {
            if (fr.entries.size() > 0) {
                {
                    // The success toast appears only for a request this activity recorded;
                    // removing the id means a second delivery cannot toast again.
                    if (activity.pendingRequestIds.contains(Integer.valueOf(reqId))) {
                        activity.pendingRequestIds.remove(Integer.valueOf(reqId));
                        ToastUtils.showBottomToast(activity.context,
                                R.string.mall_add_ok, Toast.LENGTH_SHORT);
                    }
                }

                // Without a current subscribe or a first entry there is nothing to compare, so the
                // view update below is skipped.
                if (activity.subscribe == null || fr.entries.getFirst() == null) {
                    return;
                }
                AtomEntry entry = fr.entries.getFirst();
                // Only an entry for the shown source updates the page, even when the request was
                // not recorded here: the button is re-enabled, subscribe is replaced by the
                // entry's info, and only the read button stays visible.
                if (entry.getEntryId().equals(activity.subscribe.getId())) {
                    activity.subscribeButton.setEnabled(true);
                    activity.firstItem = entry;
                    activity.subscribe = activity.firstItem.getSubscribeInfo();
                    // populateDetail runs only when this activity is not the top of ActivityStack;
                    // updateOfflineControls and the button visibilities below run either way.
                    if (ActivityStack.getInstance().getTopActivity() != activity.context) {
                        activity.populateDetail();
                    }
                    activity.updateOfflineControls(activity.subscribe);
                    activity.subscribeButton.setVisibility(View.GONE);
                    activity.previewButton.setVisibility(View.GONE);
                    activity.readButton.setVisibility(View.VISIBLE);
                }

            } else if (fr.errors.size() > 0) {
                // An error list with a non-null first item toasts that item's description, again
                // only for recorded ids.
                if (fr.errors.getFirst() != null) {
                    {
                        if (activity.pendingRequestIds.contains(Integer
                                .valueOf(reqId))) {
                            activity.pendingRequestIds.remove(Integer.valueOf(reqId));
                            ToastUtils
                                    .showBottomTextToast(activity.context,
                                            fr.errors.getFirst().getDesc(), Toast.LENGTH_SHORT);

                        }
                    }
                }
            }
        }
    }

    @Override
    public void notifyFeedDetailError(int reqId, int code, String message) {
        activity.dismissLoading();
        {
            // A failed recorded request re-enables and shows the subscribe button that
            // subscribeSource disabled, then shows the error dialog.
            if (activity.pendingRequestIds.contains(Integer.valueOf(reqId))) {
                activity.pendingRequestIds.remove(Integer.valueOf(reqId));
                activity.subscribeButton.setEnabled(true);
                activity.subscribeButton.setVisibility(View.VISIBLE);
                DialogHelper
                        .showErrorWithMessage(activity.context, code, message);
            }
        }
    }

    @Override
    public void notifyFeedPage(int reqId, FeedResponse fr, boolean isFirst) {
        try {
            // LinkedList.remove(Object) returns true only if the id was present, so this check
            // also consumes the id.
            if (activity.pendingRequestIds.remove(Integer.valueOf(reqId))) {
                // The first recorded page with exactly one entry is taken as the source fetched in
                // onCreate: it replaces subscribe, redraws and starts loadRelated. A first page
                // with zero or several entries goes to the related branch, and firstLoad stays
                // true.
                if (activity.firstLoad && fr != null && fr.entries.size() == 1) {
                    activity.firstLoad = false;
                    activity.firstItem = fr.entries.getFirst();
                    activity.subscribe = new Subscribe(activity.firstItem);
                    activity.refreshDetail();
                    activity.hideHeadProgress();
                    activity.loadRelated();
                } else {
                    // 显示用户喜欢内容
                    activity.pendingCount--;
                    // pendingCount was raised by loadRelated; the head progress hides once no
                    // counted load remains.
                    if (activity.pendingCount <= 0) {
                        activity.hideHeadProgress();
                    }
                    activity.hideHeadProgress();
                    // userLikeLoaded lets updateFloatingRadio show the floating tab bar.
                    if (fr != null && fr.entries != null) {
                        activity.showUserLikes(fr);
                        activity.userLikeLoaded = true;
                    }
                }
            } else if (fr != null && fr.entries != null && fr.entries.size() == 1) {
                AtomEntry entry = fr.entries.getFirst();
                if (activity.subscribe != null && entry != null
                        && activity.subscribe.getId().equals(entry.getEntryId())) {
                    activity.firstItem = entry;
                    activity.subscribe = new Subscribe(entry);
                    activity.populateDetail();
                }
            }
        } catch (NullPointerException e) {
            // ignored
        }
    }

    @Override
    public void notifyFeedPageError(int reqId, int code, String message, boolean isAdd) {
        // Any page error, recorded or not, reloads subscribe from SubscribeDbManager for the
        // current user and redraws, so the page falls back to stored data.
        if (activity.subscribe != null) {
            activity.subscribe = SubscribeDbManager.findSubscribe(activity,
                    ServiceFacade.getInstance().getUserName(), activity.subscribe);
            activity.populateDetail();
        }
        try {
            // Only recorded requests decrement pendingCount and show the error dialog.
            if (activity.pendingRequestIds.remove(Integer.valueOf(reqId))) {
                activity.pendingCount--;
                if (activity.pendingCount <= 0) {
                    activity.hideHeadProgress();
                }
                activity.hideHeadProgress();
                DialogHelper.showError(activity.context, code);
            }
        } catch (NullPointerException e) {
            // ignored
        }
    }

    @Override
    public void notifyServiceCallback(int requestId, ResultHolder holder) {
        // Result code 22 switches to the comment tab through showCommentTab(true); other codes are
        // ignored.
        if (holder.getCode() == 22) {
            activity.showCommentTab(true);
        }
    }
}
