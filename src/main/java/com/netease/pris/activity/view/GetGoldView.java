/*
 * Inflates get_gold_view into a full-size child and routes its close and get-now buttons to this
 * view. Either button hides the view through dismiss, which also asks MsgCenterManager to schedule
 * a refresh; get-now then opens MessageDetails for the stored message id.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.juvpris.R;
import com.netease.pris.activity.MessageDetails;
import com.netease.pris.msgcenter.MsgCenterManager;

/**
 * 领取金币的提示视图
 */
public class GetGoldView extends LinearLayout implements View.OnClickListener {

    Context context;

    /**
     * Supplied by setMessageId; if it is never set, null is passed to MessageDetails.start.
     */
    String messageId;

    public GetGoldView(Context context) {
        super(context);
        this.context = context;

        initView();
    }

    public GetGoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView();
    }

    private void initView() {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the MATCH_PARENT params below are what the child gets
        // inside this LinearLayout.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.get_gold_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(layout, params);

        Button btnClose = (Button) layout.findViewById(R.id.button_close);
        btnClose.setOnClickListener(this);

        Button btnGetNow = (Button) layout.findViewById(R.id.button_get_now);
        btnGetNow.setOnClickListener(this);
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.button_get_now:
                dismiss();
                MessageDetails.start(context, messageId, 5);
                break;
            case R.id.button_close:
                dismiss();
                break;

            default:
                break;
        }

    }

    /**
     * Hides with GONE, so the view also stops taking layout space. The refresh is scheduled on
     * every call, repeated calls included.
     */
    public void dismiss() {
        setVisibility(View.GONE);
        MsgCenterManager.getInstance().scheduleRefreshWithSource(0, 2);
    }
}
