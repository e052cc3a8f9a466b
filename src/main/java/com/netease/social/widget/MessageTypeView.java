/*
 * Shows a named message category with either a numeric badge or a dot: setNum and setDot each hide
 * the other indicator when they show their own. Both indicators start hidden, and the label starts
 * in the unselected colour, which setSelected switches between two skin colours.
 */
package com.netease.social.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.framework.ui.widget.CheckableLinearLayout;
import com.netease.juvpris.R;
import com.netease.social.utils.SocialUtils;

public class MessageTypeView extends CheckableLinearLayout {
    private Context context;

    RelativeLayout container;

    private TextView numText;

    private ImageView dotImage;

    TextView typeText;

    /**
     * Holds the value from the last setSelected call.
     */
    private boolean selected = false;

    public MessageTypeView(Context context, String name) {
        super(context);
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (RelativeLayout) mInflater.inflate(
                R.layout.social_message_type, null);
        typeText = (TextView) container.findViewById(R.id.textView_type);
        typeText.setText(name);
        typeText.setTextColor(SkinManager.getInstance(this.context).getSkinColor(
                R.color.color_aba59a));

        numText = (TextView) container.findViewById(R.id.textView_num);
        numText.setVisibility(View.GONE);
        dotImage = (ImageView) container.findViewById(R.id.imageViewDot);
        dotImage.setVisibility(View.GONE);

        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(container, containerLayoutParams);
    }

    @Override
    public void setSelected(boolean select) {
        // Only the flag and the label colour are updated here.
        selected = select;
        if (select) {
            typeText.setTextColor(SkinManager.getInstance(context).getSkinColor(
                    R.color.color_6c6358));
        } else {
            typeText.setTextColor(SkinManager.getInstance(context).getSkinColor(
                    R.color.color_aba59a));
        }
    }

    public void setNum(int num) {
        // A count of zero or less hides only the number, so a dot shown earlier stays. For
        // example, setNum(5) hides the dot and shows the count as formatted by SocialUtils.
        if (num <= 0) {
            numText.setVisibility(View.GONE);
        } else {

            dotImage.setVisibility(View.GONE);
            numText.setVisibility(View.VISIBLE);
            String numStr = SocialUtils.formatCount(num);
            numText.setText(numStr);
            if (selected) {
            }
        }
    }

    public void setDot(int count) {
        // Works like setNum but for the dot: a positive count hides the number and shows the dot,
        // and the count itself is never displayed.
        if (count <= 0) {
            dotImage.setVisibility(View.GONE);
        } else {
            numText.setVisibility(View.GONE);

            dotImage.setVisibility(View.VISIBLE);
        }
    }
}
