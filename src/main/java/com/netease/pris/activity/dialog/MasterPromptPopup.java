/*
 * Shows a centered popup about a user's master level, with an avatar, a two-line description, a
 * level badge and one button that closes it. The constructor builds the window from the
 * application context and takes its drawables and colors from SkinManager. setInfo fills the views
 * from an AppLevelPromptInfo, and show dims the screen behind the window before displaying it.
 * Dismissal, as triggered by the button, removes the dimming view and clears the window reference,
 * so each instance is shown once.
 */
package com.netease.pris.activity.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.app.PrisApp;
import com.netease.pris.social.data.AppLevelPromptInfo;
import com.netease.pris.template.ImageUrls;

public class MasterPromptPopup implements View.OnClickListener {

    PopupWindow popupWindow;
    private Context context;
    private UrlImageView avatar;
    private ImageView levelIcon;
    private TextView promptText;
    private Button actionButton;

    /**
     * Dimming overlay added to the root view in show and removed by the dismiss listener.
     */
    View maskView;

    public MasterPromptPopup() {
        init();
    }

    private void init() {
        // Uses the application instance rather than a caller's context, which is why the
        // constructor takes no arguments.
        context = PrisApp.getInstance();

        popupWindow = new PopupWindow();
        View views = LayoutInflater.from(context).inflate(R.layout.toast_master_prompt, null);
        avatar = (UrlImageView) views.findViewById(R.id.prompt_avatar);
        levelIcon = (ImageView) views.findViewById(R.id.prompt_level);
        promptText = (TextView) views.findViewById(R.id.prompt_txt);
        actionButton = (Button) views.findViewById(R.id.prompt_btn);

        views.setBackgroundDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.dashi_pop_bg));

        promptText.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.self_fragment_master_prompt_txt_color));

        actionButton.setBackgroundDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.dashi_pop_btn));
        actionButton.setTextColor(SkinManager.getInstance(context).getSkinColor(R.color.self_fragment_master_prompt_btn_txt_color));
        actionButton.setOnClickListener(this);

        popupWindow.setContentView(views);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.mandatory_message_dlg_animation);
        // Focusable and touchable, so the window itself receives taps, including those on the
        // button.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
    }

    /**
     * The avatar is set only from the image cache at the cut size; an uncached image leaves the
     * avatar unchanged and starts no load.
     */
    public void setInfo(AppLevelPromptInfo info) {
        int size = context.getResources().getDimensionPixelSize(R.dimen.home_pro_icon_width);
        String iconUrl = ImageUrls.cutText(info.getImage(), size, size);
        String localUrl = ImageLoader.buildLocalUrl(iconUrl, -1, -1, ImageLoader.withLowQualityFlag(1, true));
        Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(localUrl, 1);
        if (bitmap != null) {
            avatar.setImageBitmap(bitmap);
        }

        // The description must be non-null and at least nine characters long, or substring throws.
        // It is split after the ninth character, so a 15-character text gives lines of 9 and 6.
        String str = info.getDesc();
        StringBuilder builder = new StringBuilder();
        builder.append(str.substring(0, 9)).append("\n").append(str.substring(9));
        promptText.setText(builder.toString());

        int level = info.getMasterLevel();

        // Levels 1 to 10 select the badge at index level - 1, so level 3 shows dashi_tag_3; any
        // other level leaves the badge unchanged.
        if (level > 0 && level <= 10) {
            levelIcon.setImageDrawable(SkinManager.getInstance(context).getSkinDrawable(tagIcons[level - 1]));
        }
    }

    /**
     * Ten badge drawables ordered by level and indexed from zero.
     */
    public static final int[] tagIcons = new int[]{R.drawable.dashi_tag_1, R.drawable.dashi_tag_2, R.drawable.dashi_tag_3, R.drawable.dashi_tag_4, R.drawable.dashi_tag_5, R.drawable.dashi_tag_6,
            R.drawable.dashi_tag_7, R.drawable.dashi_tag_8, R.drawable.dashi_tag_9, R.drawable.dashi_tag_10};

    public void show(View popView) {
        // When the root view is a FrameLayout, a semi-transparent black overlay is added over it
        // and fades in over 300 ms; otherwise the popup content takes that color.
        View v = popView.getRootView();
        if (null != v && v instanceof FrameLayout) {
            final FrameLayout fl = (FrameLayout) popView.getRootView();
            maskView = new View(context);
            fl.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Animation ani = new AlphaAnimation(0, 1);
            ani.setDuration(300);
            maskView.startAnimation(ani);
            maskView.setBackgroundColor(0x4C000000);
        } else {
            popupWindow.getContentView().setBackgroundColor(0x4C000000);
        }

        // Removes the overlay from the same root and drops the window reference, after which
        // onClick does nothing.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                popupWindow = null;
                View v = popView.getRootView();
                if (null != v && v instanceof FrameLayout) {
                    FrameLayout rootView = (FrameLayout) popView.getRootView();
                    rootView.removeView(maskView);
                }

            }
        });

        popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);

    }

    @Override
    public void onClick(View view) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

    }
}
