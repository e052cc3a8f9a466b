/*
 * Shows a one-line prompt in a window-managed overlay, placed either near the bottom or at the top
 * of the screen, optionally with an exception icon and a close button. Each show call builds fresh
 * layout params for the text and for the overlay, pushes them to the window manager, sets the text
 * and icon visibility, then displays through the base class's showView. showViewFlag gates only
 * exception prompts: while it is false, show ignores them but still shows plain prompts. hide and
 * initData set the flag true, and so does ShowFlagResetTask when it runs. Both hide and the close
 * button take the overlay off screen through hideView.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.hmcp.R;
import com.privilin.hmcp.utils.HmcpLogUtil;

public class BottomFloatingLayer extends BaseOverlayLayer implements View.OnClickListener{
    static final String TAG = BottomFloatingLayer.class.getSimpleName();
    private ImageView exceptionIcon;
    private TextView textPrompt;
    private ImageView closeButton;
    private Handler handler;
    private ShowFlagResetTask hideTask;
    /**
     * Shared with ShowFlagResetTask, which writes it back to true from the handler's thread.
     */
    boolean showViewFlag;


    public BottomFloatingLayer(ViewGroup main, Context context) {
        super(main, context);
    }

    @Override
    protected void initData() {
        showViewFlag = true;
        handler = new Handler();
    }

    /**
     * showAtBottom picks a 260x40dp box at the bottom; otherwise a 320x48dp box at the top is
     * used. showException adds the icon and close button and left-aligns the text with 39dp side
     * margins. hasPostDelayed is passed to showView as its second argument.
     */
    public void show(String prompt, boolean showAtBottom, boolean showException, boolean hasPostDelayed) {
        HmcpLogUtil.info(TAG, "==show===mShowViewFlag==>"+showViewFlag);
        // Plain prompts always pass this check; exception prompts pass only while showViewFlag is
        // true.
        if (!showException || showViewFlag) {
            // A new params object is made on every call, so rules added for an exception prompt do
            // not carry over to a later plain one.
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (showException) {
                int margin_39 = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_39dp);
                textParams.setMargins(margin_39, 0, margin_39, 0);
                textParams.addRule(RelativeLayout.ALIGN_LEFT);
                textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            } else {
                textParams.setMargins(0,0,0,0);
                textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }

            if(showAtBottom){
                int width_260 = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_260dp);
                int height_40 = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_40dp);
                int bottom_margin;
                // Orientation is read on every call, so the margin follows the current
                // configuration: 36dp in portrait, 23dp in landscape.
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                     bottom_margin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_36dp);
                } else {
                     bottom_margin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_23dp);
                }
                layoutParams = new FrameLayout.LayoutParams(width_260, height_40);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                layoutParams.bottomMargin = bottom_margin;

            }else{
                int width_320 = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_320dp);
                int height = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_48dp);
                int top_margin;
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                     top_margin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_25dp);
                } else {
                     top_margin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_18dp);
                }
                layoutParams = new FrameLayout.LayoutParams(width_320, height);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                layoutParams.topMargin = top_margin;
            }
            // Without a window manager or content view, the new placement is skipped, but the text
            // and visibility below are still updated.
            if (windowManager != null && contentView != null&&layoutParams!=null) {
                windowManager.updateViewLayout(contentView, layoutParams);
            }
            if(exceptionIcon!=null){
                // GONE removes the icon and button from layout for plain prompts, so the centered
                // text takes the full width.
                exceptionIcon.setVisibility(showException?View.VISIBLE:View.GONE);
            }
            if(textPrompt!=null){
                textPrompt.setText(prompt);
                textPrompt.setLayoutParams(textParams);
            }
            if(closeButton!=null){
                closeButton.setVisibility(showException?View.VISIBLE:View.GONE);
            }
            // Called after the content is set, so the overlay appears with the new text and
            // placement.
            showView(true,hasPostDelayed);
            HmcpLogUtil.info(TAG, "==show===isAutoHide==>"+hasPostDelayed);
        }
    }

    @Override
    protected void initView() {
        contentView = View.inflate(context, R.layout.privilin_hmcp_layout_bottom_floating_layer, null);
        exceptionIcon = contentView.findViewById(R.id.ivException);
        textPrompt = contentView.findViewById(R.id.tvPrompt);
        closeButton = contentView.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void initLayoutParams() {
        // These are the starting placement values: 260dp wide, 48dp high, 23dp above the bottom.
        // Every show call replaces them.
        int width_320 = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_260dp);
        int height = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_48dp);
        int bottom_margin = (int) context.getResources().getDimension(R.dimen.privilin_hmcp_common_23dp);

        layoutParams = new FrameLayout.LayoutParams(width_320, height);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = bottom_margin;
    }

    /**
     * Besides hiding, this removes any pending hideTask from the handler and reopens exception
     * prompts by setting the flag true.
     */
    public void hide() {
        HmcpLogUtil.info(TAG, "==hide==");
        hideView(true);
        if (handler!=null){
            handler.removeCallbacks(hideTask);
            HmcpLogUtil.info(TAG, "==onClick===postDelayed==");
        }
        showViewFlag=true;
    }

    @Override
    public void onClick(View view) {
        HmcpLogUtil.info(TAG, "==onClick===");
        hideView(true);
    }
}
