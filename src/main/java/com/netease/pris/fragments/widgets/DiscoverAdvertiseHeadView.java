/*
 * Shows a single advertisement or promoted category from a center module. It appears either as a
 * title line with a logo or, for ads carrying a countdown, as a day/hour/minute timer. bindItem
 * takes the module's first category and hands it to bindCategory, which calls setText to pick the
 * layout and then tracks the impression. The timer views sit in a ViewStub that is inflated on
 * first use; its inflate listener fills the digit fields. The CountdownTimer reports ticks back
 * through onCountdownTick, which posts the digit updates to the handler, and clicks on the whole
 * view go to itemClickListener with the current category.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdItemEx;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.CountdownTimer;
import com.netease.pris.activity.view.OnCountdownTickListener;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.mall.view.CenterModuleItemLayout;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

import java.util.List;

public class DiscoverAdvertiseHeadView extends CenterModuleItemLayout
        implements View.OnClickListener, OnCountdownTickListener {

    private TextView titleView;
    private UrlImageView logoView;
    private View advertiseLayout;
    /**
     * Inflated by setText the first time a countdown ad arrives; until then timeLayout and all
     * digit fields are null.
     */
    private ViewStub timeStub;
    /**
     * Its tag holds the AdItemEx whose countdown is running, which setText compares to decide
     * whether to restart the timer.
     */
    View timeLayout;

    TextView dayText;
    TextView hourText;
    TextView minuteText;
    TextView desText;

    TextView upperDay;
    TextView lowerDay;
    TextView hourUpper;
    TextView hourLower;
    TextView minuteUpper;
    TextView minuteLower;

    /**
     * Created in onFinishInflate; layout requests and tick updates go through it, so they run on
     * that thread's looper.
     */
    private Handler handler;
    private SubCenterCategory linkItem;

    /**
     * Created for the first countdown ad and dropped when a null category is set; stopCountDown
     * and resumeCountDown act only while it exists.
     */
    private CountdownTimer countDownController;

    public DiscoverAdvertiseHeadView(Context context) {
        this(context, null);
    }

    public DiscoverAdvertiseHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handler = new Handler();
        titleView = (TextView) findViewById(R.id.advertise_tv);
        advertiseLayout = findViewById(R.id.advertise_layout);
        logoView = (UrlImageView) findViewById(R.id.ad_logo);
        timeStub = (ViewStub) findViewById(R.id.time_layout);
        // ViewStub.inflate calls this listener before returning, which is why setText can use
        // timeLayout right after inflating the stub.
        timeStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                timeLayout = view;
                if (timeLayout != null) {
                    // The digit views are looked up from this whole view, so their ids must be
                    // unique within it.
                    dayText = (TextView) (findViewById(R.id.day_text));
                    hourText = (TextView) (findViewById(R.id.hour_text));
                    minuteText = (TextView) (findViewById(R.id.minute_text));
                    desText = (TextView) (findViewById(R.id.des_str));
                    upperDay = (TextView) (findViewById(R.id.upper_day));
                    lowerDay = (TextView) (findViewById(R.id.lower_day));
                    hourUpper = (TextView) (findViewById(R.id.hour_upper));
                    hourLower = (TextView) (findViewById(R.id.hour_lower));
                    minuteUpper = (TextView) (findViewById(R.id.minute_upper));
                    minuteLower = (TextView) (findViewById(R.id.minute_lower));
                }
            }
        });
        // Registering this view as its own listener is what onClick relies on when it checks the
        // clicked view's type.
        setClickable(true);
        setOnClickListener(this);
    }

    /**
     * Reports the current category again through reportClick; nothing happens when no category is
     * bound.
     */
    public void refresh() {
        if (linkItem != null) {
            linkItem.reportClick();
        }
    }

    @Override
    public void bindItem(CenterModule data, int position) {
        List<SubCenterCategory> list = data.getCategories();
        if (list != null && list.size() > 0) {
            SubCenterCategory cat = list.get(0);
            if (cat == null) {
                bindCategory(null);
            } else {
                bindCategory(cat);
            }
        } else {
            bindCategory(null);
        }
        refresh();
    }

    /**
     * setText runs first, so linkItem is already updated when reportClick is called on it.
     */
    public void bindCategory(SubCenterCategory category) {
        setText(category);
        if (category != null) {
            EventTracker.trackAdCenterText(category.getDisplayTitle(), false);
        }
        if (linkItem != null) {
            linkItem.reportClick();
        }
    }

    /**
     * Removes every pending callback on the handler, including queued layout requests and digit
     * updates, not only the timer's.
     */
    public void stopCountDown() {
        if (countDownController != null) {
            countDownController.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void resumeCountDown() {
        if (countDownController != null) {
            countDownController.restart();
        }
    }

    /**
     * Branch order: ad items with a countdown, other extended ad items, plain ad items, then
     * categories flagged as ads without an ad item (hidden), and finally plain categories with a
     * display title. Any branch without text to show hides the layout.
     */
    public void setText(SubCenterCategory linkItem) {
        this.linkItem = linkItem;
        if (linkItem == null) {
            if (countDownController != null) {
                countDownController.stop();
                countDownController = null;
            }
            hideLayout();
            return;
        }
        AdItem adItem = linkItem.getAdItem();
        if (adItem != null) {
            if (adItem instanceof AdItemEx) {
                AdItemEx adItemEx = (AdItemEx) adItem;
                if (adItemEx.haveCountDown()) {
                    titleView.setVisibility(View.GONE);
                    if (timeLayout != null) {
                        timeLayout.setVisibility(View.VISIBLE);
                    }
                    if (null != timeLayout) {
                        // A tag of another type skips the timer handling but still leaves the
                        // timer layout visible.
                        if (timeLayout.getTag() == null || timeLayout.getTag() instanceof AdItemEx) {
                            AdItemEx adItemExx = (AdItemEx) timeLayout.getTag();
                            if (countDownController == null) {
                                countDownController = new CountdownTimer(getContext(), this);
                            }
                            // Example: the tag holds end time T1 and the new item ends at T2.
                            // Since they differ, the timer is stopped and started toward T2. With
                            // equal end times only startIfIdle is called, and the timer is not
                            // stopped first.
                            if (adItemExx == null || adItemExx.getmEndTime() != adItemEx.getmEndTime()) {
                                if (countDownController != null) {
                                    countDownController.stop();
                                    countDownController
                                            .startUntil(adItemEx.getmEndTime());
                                }
                            } else {
                                if (countDownController != null) {
                                    countDownController
                                            .startIfIdle(adItemEx.getmEndTime());
                                }
                            }
                            // Remembering the item lets the next bind tell a new countdown from a
                            // repeated one.
                            timeLayout.setTag(adItemEx);
                        }
                        timeLayout.setVisibility(View.VISIBLE);
                    }
                    // First countdown ad: inflating the stub sets timeLayout through the listener,
                    // then a fresh timer starts toward the end time.
                    if (timeLayout == null) {
                        timeStub.inflate();
                        timeLayout.setTag(adItemEx);
                        timeLayout.setVisibility(View.VISIBLE);
                        countDownController = new CountdownTimer(getContext(), this);
                        countDownController.startUntil(adItemEx.getmEndTime());
                    }
                    // A non-empty monitor show URL is loaded into the logo slot; otherwise the
                    // built-in promotion drawable is shown.
                    if (!TextUtils.isEmpty(adItemEx.getMonitorShowUrl())) {
                        logoView.setVisibility(View.VISIBLE);
                        logoView.setImageNeedBackground(true);
                        logoView.setProperty(2, -1, -1,
                                2, 0);
                        logoView.setIconUrlWithMode(adItemEx.getMonitorShowUrl(),
                                false);
                    } else {
                        logoView.setImageDrawable(getResources().getDrawable(
                                R.drawable.tuiguang_android));
                        logoView.setVisibility(View.VISIBLE);
                    }
                    // desText exists only once the stub has been inflated, which the steps above
                    // ensure in this branch.
                    desText.setText(adItemEx.getMainTitle());
                    showLayout();
                } else {
                    if (!TextUtils.isEmpty(adItemEx.getMonitorShowUrl())) {
                        logoView.setVisibility(View.VISIBLE);
                        logoView.setImageNeedBackground(true);
                        logoView.setProperty(2, -1, -1,
                                2, 0);
                        logoView.setIconUrlWithMode(adItemEx.getMonitorShowUrl(),
                                false);
                    } else {
                        logoView.setImageDrawable(getResources().getDrawable(
                                R.drawable.tuiguang_android));
                        logoView.setVisibility(View.VISIBLE);
                    }
                    // Clearing the tag makes a later countdown item restart the timer instead of
                    // comparing against an old end time.
                    if (timeLayout != null) {
                        timeLayout.setTag(null);
                        timeLayout.setVisibility(View.GONE);
                    }
                    String mainTitle = adItemEx.getMainTitle();
                    if (!TextUtils.isEmpty(mainTitle)
                            && logoView.getVisibility() == View.GONE) {
                        logoView.setImageDrawable(getResources().getDrawable(
                                R.drawable.tuiguang_android));
                        logoView.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(mainTitle)) {
                        titleView.setText(mainTitle);
                        titleView.setVisibility(View.VISIBLE);
                        showLayout();
                    } else {
                        hideLayout();
                    }
                }
            } else {
                // Plain ad items always get the built-in promotion logo and never a countdown.
                if (timeLayout != null) {
                    timeLayout.setTag(null);
                    timeLayout.setVisibility(View.GONE);
                }
                String mainTitle = linkItem.getAdItem().getMainTitle();
                if (!TextUtils.isEmpty(mainTitle)) {
                    titleView.setText(mainTitle);
                    titleView.setVisibility(View.VISIBLE);
                    logoView.setImageDrawable(getResources().getDrawable(
                            R.drawable.tuiguang_android));
                    logoView.setVisibility(View.VISIBLE);
                    showLayout();
                } else {
                    hideLayout();
                }
            }
        } else if (linkItem.isAd()) {
            hideLayout();
        } else if (!TextUtils.isEmpty(linkItem.getDisplayTitle())) {
            titleView.setText(linkItem.getDisplayTitle());
            if (!TextUtils.isEmpty(linkItem.getLogo())) {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageNeedBackground(true);
                logoView.setProperty(2, -1, -1,
                        2, 0);
                logoView.setIconUrlWithMode(linkItem.getLogo(), false);
            } else {
                logoView.setImageDrawable(getResources()
                        .getDrawable(R.drawable.tuiguang_android));
                logoView.setVisibility(View.VISIBLE);
            }
            showLayout();
        } else {
            hideLayout();
        }
    }

    /**
     * Unlike hideLayout, this leaves titleView's visibility to the caller, so the countdown branch
     * can keep the title hidden.
     */
    private void showLayout() {
        advertiseLayout.setVisibility(VISIBLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    private void hideLayout() {
        advertiseLayout.setVisibility(GONE);
        titleView.setVisibility(GONE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only clicks on this view itself count. Such a click logs event 4229, tracks the click by
        // display title, and passes the category to itemClickListener when one is set.
        if (v != null) {
            if (v instanceof DiscoverAdvertiseHeadView) {

                ActionTracker.logEvent(4229, "Discover");

                SubCenterCategory linkAd = linkItem;
                if (linkAd != null) {
                    EventTracker.trackAdCenterText(linkAd.getDisplayTitle(), true);
                    if (itemClickListener != null) {
                        itemClickListener.onItemChanged(linkAd);
                    }
                }
            }
        }
    }

    public SubCenterCategory getLinkItem() {
        return linkItem;
    }

    @Override
    public void onCountdownTick(final int day10, final int day, final int hour10, final int hour,
            final int minute10, final int minute) {
        // Digit updates are posted to the handler rather than set inline; if the stub is not
        // inflated yet, timeLayout is null and the update is dropped.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (timeLayout != null) {
                        upperDay.setText(String.valueOf(day10));
                        lowerDay.setText(String.valueOf(day));
                        hourUpper.setText(String.valueOf(hour10));
                        hourLower.setText(String.valueOf(hour));
                        minuteUpper.setText(String.valueOf(minute10));
                        minuteLower.setText(String.valueOf(minute));
                    }
                }
            });
        }
    }
}
