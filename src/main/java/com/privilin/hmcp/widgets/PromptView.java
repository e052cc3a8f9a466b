/*
 * Full-screen prompt layer showing an icon, a message and an optional retry or confirm button.
 * When recommendation data with a download link is set, it also shows an app download panel.
 * showPrompt resets the button and pending state, refreshes the panel from the recommendInfo
 * stored by setRecommendInfo, and then acts on the numeric type: 1 and 9 call showContent, 13
 * shows retry, and 21 shows the same button labelled confirm. The download button opens the link
 * held in its tag through an ACTION_VIEW intent.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.RecommendInfo;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.utils.DeviceUtils;
import com.privilin.hmcp.utils.HmcpLogUtil;

public class PromptView extends BaseScreenLayer {
    private static final String TAG = PromptView.class.getSimpleName();
    private ImageView iconView;
    private TextView promptText;
    private Button retryButton;
    /**
     * Read on each showPrompt, so it must be set before the call that should display it.
     */
    private RecommendInfo recommendInfo;
    private View adLayout;
    private ImageView appIcon;
    private TextView appTitle;
    private Button downloadButton;
    private TextView appSize;
    private TextView adContent;

    public PromptView(ViewGroup main, Context context, ScreenOrientation orientation, HmcpPlayerListener listener) {
        super(main, context, orientation, listener);
    }

    @Override
    protected void initData() {
        HmcpLogUtil.info(TAG, "==initData==");
    }

    @Override
    protected void initView() {
        HmcpLogUtil.info(TAG, "==initView==");
        contentView = View.inflate(context, R.layout.privilin_hmcp_layout_common_prompt, null);
        iconView = contentView.findViewById(R.id.ivPromptIcon);
        promptText = contentView.findViewById(R.id.tvPrompt);
        retryButton = contentView.findViewById(R.id.btnRetry);
        tipsView = contentView.findViewById(R.id.tvLoopTips);
        adLayout = contentView.findViewById(R.id.cp_ll_ad);
        appIcon = contentView.findViewById(R.id.cp_iv_app_icon);
        appTitle = contentView.findViewById(R.id.cp_tv_app_title);
        downloadButton = contentView.findViewById(R.id.cp_btn_download);
        appSize = contentView.findViewById(R.id.cp_tv_app_size);
        adContent = contentView.findViewById(R.id.cp_tv_ad_content);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The URL is the tag written by updateDownloadButton when the panel is filled.
                String url = (String) view.getTag();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                context.startActivity(intent);
            }
        });
    }

    @Override
    protected void initLayoutParams() {
        HmcpLogUtil.info(TAG, "==PromptView===initAddViewLayoutParams===");
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        Point size = new Point();
        DeviceUtils.getRealScreenSize(context, size);
        // Landscape takes the longer screen side as width; portrait takes the shorter. For a
        // 1080x2340 screen that is 2340 in landscape and 1080 in portrait.
        if (orientation == ScreenOrientation.LANDSCAPE) {
            layoutParams.width = size.x > size.y ? size.x : size.y;
        } else {
            layoutParams.width = size.x > size.y ? size.y : size.x;
        }
    }

    protected void showPrompt(String prompt, int type, View.OnClickListener listener) {
        HmcpLogUtil.info(TAG, "==PromptView===showPrompt===" + type + "===" + prompt);
        // The button is hidden first, so it stays invisible for any type other than 13 and 21.
        hideRetryButton();
        clearPending();
        setContentVisible(false);
        int res = R.mipmap.privilin_hmcp_icon_exception_all;
        // The panel is refreshed before the type switch and uses the same type value as its play
        // state.
        updateAdView(recommendInfo, type);
        switch (type) {
            case 1:
            case 9:
                showContent();
                break;
            case 13:
                showRetryButton(listener);
                break;
            case 21:
                showRetryButton(listener);
                // This must come after showRetryButton, because that call resets the label to
                // retry.
                retryButton.setText(R.string.privilin_hmcp_confirm);
                break;
            default:
                break;
        }
        if (promptText != null) {
            promptText.setText(prompt);
        }
        if (iconView != null) {
            if (res != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(res);

            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The panel is hidden when there is no info or the download URL is empty. It is filled and
     * shown only when playState is 4. With a URL and any other state, the panel keeps its earlier
     * visibility.
     */
    private void updateAdView(RecommendInfo recommendInfo, int playState) {
        if (recommendInfo == null || TextUtils.isEmpty(recommendInfo.downloadUrl)) {
            adLayout.setVisibility(View.GONE);
        } else {
            if (4 == playState) {
                appTitle.setText(recommendInfo.gameTitle);
                appSize.setText(recommendInfo.gameSize);
                appIcon.setImageBitmap(recommendInfo.mImageIcon);
                updateDownloadButton(recommendInfo);
                adContent.setText(recommendInfo.downloadTips);
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateDownloadButton(RecommendInfo recommendInfo) {
        if (recommendInfo == null) return;
        if (downloadButton != null) {
            downloadButton.setText(recommendInfo.downloadButtonTitle);
            // The tag is what the click listener reads as the URL to open.
            downloadButton.setTag(recommendInfo.downloadUrl);

        }
    }

    private void hideRetryButton() {
        if (retryButton != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the text does
            // not shift.
            retryButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showRetryButton(View.OnClickListener listener) {
        if (retryButton != null) {
            retryButton.setText(R.string.privilin_hmcp_retry);
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener(listener);
        }
    }

    /**
     * Changes only the content visibility. It neither calls hideView nor clears pending work,
     * unlike dismiss.
     */
    protected void hideContent() {

        setContentVisible(false);

    }

    public void setRecommendInfo(RecommendInfo recommendInfo) {
        this.recommendInfo = recommendInfo;
    }

    public void dismiss() {

        // Uses the same hideView(false) and clearPending pair as LoadingView.hideLoading.
        hideView(false);
        clearPending();
    }

}
