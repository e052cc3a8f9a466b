/*
 * Shows a purchase prompt for a comic page that needs buying, with a buy button and an auto-buy
 * checkbox. setBuyInfo fills the texts from a PageRequest and may switch to a login-for-free
 * prompt for guests. Clicks either start a login activity or pass the request and checkbox state
 * to the BuyTipsListener. The checkbox state is persisted in AppPrefs, and each change is reported
 * to the listener.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.comic.imageload.PageRequest;
import com.netease.juvpris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

public class PrisBuyTipsView extends FrameLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    TextView titleView;

    TextView promptView;

    Button buyButton;

    View autoSubView;

    CheckBox autoBuyCheckBox;
    
    PageRequest pageRequest;

    private BuyTipsListener buyTipsListener;

    public PrisBuyTipsView(Context context) {
        super(context);
    }

    public PrisBuyTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrisBuyTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.comic_title);
        promptView = (TextView) findViewById(R.id.comic_prompt);
        autoSubView = findViewById(R.id.auto_sub);
        buyButton = (Button) findViewById(R.id.book_buy);
        autoBuyCheckBox = (CheckBox) findViewById(R.id.checkbox);

        // The saved state is restored before the listener is attached, so this restore neither
        // writes back to prefs nor notifies anyone.
        autoBuyCheckBox.setChecked(AppPrefs.isAutoBuyChecked());

        autoBuyCheckBox.setOnCheckedChangeListener(this);
        buyButton.setOnClickListener(this);
        autoSubView.setOnClickListener(this);

    }

    /**
     * Must run after inflation since it writes into the found views. The title falls back to the
     * raw page index when the page has no info.
     */
    public void setBuyInfo(PageRequest pageRequest) {
        this.pageRequest = pageRequest;
        if (pageRequest.pageInfo != null) {
            titleView.setText(pageRequest.pageInfo.title);
        } else {
            titleView.setText(String.valueOf(pageRequest.pageIndex));
        }
        promptView.setText(R.string.comic_special_page_need_buy);
        buyButton.setText(R.string.comic_special_page_buy_chapter);
        String defaultPormpt = getContext().getString(R.string.book_special_page_get_free_read_info);
        // The login-for-free prompt replaces the buy texts only when the book is marked as
        // BaoYue-free, a valid BaoyueInfo exists for the current user name, and the user is a
        // guest; an empty prompt falls back to the default string.
        if (pageRequest.subscribe.isBookBaoYueFree()) {
            BaoyueInfo baoyueInfo = BookDao.findBaoyueInfo(getContext(), ServiceFacade.getInstance().getUserName(),
                    pageRequest.subscribe.getBookBaoYueFreeId());
            if (baoyueInfo != null && baoyueInfo.isValid()) {
                String per = baoyueInfo.getPrompt();
                if (TextUtils.isEmpty(per)) {
                    per = defaultPormpt;
                }
                if (ServiceFacade.getInstance().isGuest()) {
                    promptView.setText(per);
                    buyButton.setText(R.string.book_special_page_login_free);
                }
            }
        }

        // The auto-subscribe row is hidden after every setBuyInfo call.
        hideAutoSub();
    }

    public void hideAutoSub() {
        // INVISIBLE keeps the row's space in the layout, unlike GONE.
        autoSubView.setVisibility(View.INVISIBLE);
    }

    public void setAutoSubChecked(boolean isChecked) {
        // Sets the box only on an actual change, so a matching value does not trigger
        // onCheckedChanged.
        if (autoBuyCheckBox.isChecked() != isChecked) {
            autoBuyCheckBox.setChecked(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.book_buy:
            if (ServiceFacade.getInstance().isGuest()) {
                // The button text tells which state setBuyInfo left: the default buy text picks
                // one login flow (request 101), the login-for-free text picks the other (request
                // 103). The context must be an Activity.
                if (buyButton.getText().toString().equals(getContext().getString(R.string.comic_special_page_buy_chapter))) {
                    LoginCollectionActivity.startForResultChecked((Activity) getContext(), 5, 101);
                } else {
                    LoginCollectionActivity.startForResult((Activity) getContext(), 5, 103);
                }
            } else {
                if (buyTipsListener != null) {
                    buyTipsListener.onPageUpdated(pageRequest, autoBuyCheckBox.isChecked());
                }
            }
            break;
        case R.id.auto_sub:
            // Toggling goes through onCheckedChanged, so the row click also saves the preference
            // and notifies the listener.
            autoBuyCheckBox.toggle();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPrefs.setAutoBuyChecked(isChecked);
        if (buyTipsListener != null) {
            buyTipsListener.onLoadingChanged(isChecked);
        }
    }

    public void setBuyTipsCheckChangeListener(BuyTipsListener listener) {
        buyTipsListener = listener;
    }

}
