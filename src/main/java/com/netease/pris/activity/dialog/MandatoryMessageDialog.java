/*
 * Shows a modal push-message popup. It either presents a title, a summary, an optional banner
 * image and one or two buttons, or, when CategoryRouter cannot handle the message's popup action,
 * a fixed prompt to upgrade the app. setMessage copies the message into flags and text fields and
 * calls updateViews to apply them, so it must run before show. show adds a dimming mask, loads the
 * banner, displays the window and logs an impression. A button click dismisses the window, runs
 * the ActionCallback, logs the choice, and then either starts a version check or routes the
 * message's action through CategoryRouter.
 */
package com.netease.pris.activity.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.image.ImageCallback;
import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.UIPushMessage;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.update.CheckVersionService;

import org.json.JSONException;
import org.json.JSONObject;

public class MandatoryMessageDialog implements View.OnClickListener {

    PopupWindow popupWindow;
    ImageView popupImage;
    View normalLayout;
    TextView titleView;
    TextView contentView;
    TextView upgradeView;
    View twoButtonLayout;
    Button leftButton;
    Button rightButton;
    Button oneButton;
    View maskView;

    Context context;

    /**
     * Read from resources in initViews; roundCorners reads the same dimension again on its own.
     */
    int bgRadius;
    /**
     * Panel size in pixels, shared by the layout and by cropBitmap so that banners fit the panel
     * exactly.
     */
    int popupWidth;
    int popupHeight;

    /**
     * Display state written by setMessage and read by updateViews, show and onClick; in upgrade
     * mode only isUpgradeMode is rewritten and the others keep earlier values.
     */
    private boolean hasTwoButtons;
    private boolean confirmHidden;
    private boolean isUpgradeMode;
    private boolean hasPicture;
    private String title;
    private String summary;
    private String confirmText;
    private String cancelText;
    private String oneButtonText;
    private String picUrl;

    /**
     * Passed to the image loader with each request; imageCallback applies only bitmaps whose key
     * equals its current text.
     */
    StringBuilder urlKey = new StringBuilder();

    UIPushMessage pushMessage;

    ActionCallback callback;

    public MandatoryMessageDialog(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        // For example, a first screen-size value of 1080 gives a 900 px wide panel and a 310 px
        // banner, since 900 / 2.9 is 310.3, truncated.
        popupWidth = (int) (DeviceUtils.getScreenSize(context)[0] / 1.2f);
        popupHeight = (int) (popupWidth / 2.9f);

        bgRadius = context.getResources().getDimensionPixelSize(R.dimen.mandatory_message_dialog_bg_radius);

        popupWindow = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("");
        View view = inflater.inflate(R.layout.mandatory_message_dialog, null);

        popupImage = (ImageView) view.findViewById(R.id.imageView_pic);
        normalLayout = view.findViewById(R.id.linearLayout_normal);
        titleView = (TextView) view.findViewById(R.id.textView_title);
        contentView = (TextView) view.findViewById(R.id.textView_content);
        upgradeView = (TextView) view.findViewById(R.id.textView_upgrade);

        twoButtonLayout = view.findViewById(R.id.linearLayout_two_button);
        leftButton = (Button) view.findViewById(R.id.button_left);
        leftButton.setOnClickListener(this);
        rightButton = (Button) view.findViewById(R.id.button_right);
        rightButton.setOnClickListener(this);
        oneButton = (Button) view.findViewById(R.id.button_one);
        oneButton.setOnClickListener(this);
        View mainlayout = view.findViewById(R.id.linearLayout_main);

        // The main panel's parent must be a RelativeLayout and the image's parent a LinearLayout,
        // or these casts fail.
        RelativeLayout.LayoutParams rp = (android.widget.RelativeLayout.LayoutParams) mainlayout
                .getLayoutParams();
        rp.width = popupWidth;

        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) popupImage
                .getLayoutParams();
        lp.height = popupHeight;

        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * The message must be non-null. Hiding confirm takes precedence over hiding cancel. With
     * confirm hidden, the single button shows the cancel text; with only cancel hidden, it shows
     * the confirm text; with neither hidden, the left button cancels and the right button
     * confirms.
     */
    public void setMessage(UIPushMessage message) {
        pushMessage = message;
        // An action that CategoryRouter cannot handle switches the popup to the generic upgrade
        // prompt.
        if (!CategoryRouter.isSupportedType(message.getPopupAction())) {
            isUpgradeMode = true;
        } else {
            isUpgradeMode = false;

            picUrl = message.getPopupPicUrl();
            if (!TextUtils.isEmpty(picUrl)) {
                hasPicture = true;
            } else {
                hasPicture = false;
            }

            title = message.getPopupTitle();
            summary = message.getPopupSummary();
            if (message.isPopupConfirmHidden()) {
                hasTwoButtons = false;
                confirmHidden = true;
                oneButtonText = message.getPopupCancelText();
            } else if (message.isPopupCancelHidden()) {
                hasTwoButtons = false;
                confirmHidden = false;
                oneButtonText = message.getPopupConfirmText();
            } else {
                hasTwoButtons = true;
                confirmHidden = false;
                confirmText = message.getPopupConfirmText();
                cancelText = message.getPopupCancelText();
            }
        }
        updateViews();
    }

    /**
     * In upgrade mode the two-button row is reused as cancel and check-update; otherwise the
     * banner shows only when a picture URL exists.
     */
    private void updateViews() {
        if (isUpgradeMode) {
            popupImage.setVisibility(View.GONE);
            normalLayout.setVisibility(View.GONE);
            upgradeView.setVisibility(View.VISIBLE);

            oneButton.setVisibility(View.GONE);
            twoButtonLayout.setVisibility(View.VISIBLE);

            upgradeView.setText(R.string.please_upgrade_the_latest_version);
            leftButton.setText(R.string.cancel);
            rightButton.setText(R.string.check_update);
        } else {
            if (hasPicture) {
                popupImage.setVisibility(View.VISIBLE);
            } else {
                popupImage.setVisibility(View.GONE);
            }
            normalLayout.setVisibility(View.VISIBLE);
            upgradeView.setVisibility(View.GONE);

            titleView.setText(title);
            contentView.setText(summary);
            if (hasTwoButtons) {
                twoButtonLayout.setVisibility(View.VISIBLE);
                oneButton.setVisibility(View.GONE);

                leftButton.setText(cancelText);
                rightButton.setText(confirmText);
            } else {
                twoButtonLayout.setVisibility(View.GONE);
                oneButton.setVisibility(View.VISIBLE);

                oneButton.setText(oneButtonText);
            }
        }
    }

    public void show(View popView) {

        popupWindow.setAnimationStyle(R.style.mandatory_message_dlg_animation);
        // When the root view is a FrameLayout, a full-size semi-transparent black view is laid
        // over it and fades in over 300 ms; otherwise the popup's own content gets that
        // background.
        View v = popView.getRootView();
        if (null != v && v instanceof FrameLayout) {
            final FrameLayout fl = (FrameLayout) popView.getRootView();
            maskView = new View(context);
            fl.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Animation ani = new AlphaAnimation(0, 1);
            ani.setDuration(300);
            maskView.startAnimation(ani);
            maskView.setBackgroundColor(0x4C000000);
        } else {
            popupWindow.getContentView().setBackgroundColor(0x4C000000);
        }

        // Removes the mask from the same root and drops the window reference, so a dismissed
        // instance cannot be shown again.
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

        // A cached bitmap is used directly; otherwise a bundled default picture is shown until the
        // asynchronous load delivers its result through imageCallback.
        if (hasPicture) {

            Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(picUrl, 2);
            if (bitmap != null) {
                Bitmap b = cropBitmap(bitmap);
                popupImage.setImageBitmap(b);
            } else {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.popwindow_pic_default);
                Bitmap b = cropBitmap(bitmap);
                popupImage.setImageBitmap(b);
                ImageLoader.getInstance().loadImageWithKey(urlKey, ImageLoader.withSkipMemoryFlag(2, true), picUrl, imageCallback, -1, -1, 2,
                        0, null);
            }

        }

        popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
        // The impression is logged only after the window is shown and only when a message has been
        // set.
        if (pushMessage != null) {
            ActionTracker.logEvent(4211, pushMessage.getId());
            EventTracker.trackPoint("", new String[]{
            });
        }
    }

    /**
     * Exceptions, including one from a window reference already cleared by the dismiss listener,
     * are printed instead of thrown.
     */
    public void dismiss() {
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isShowing() {
        if (popupWindow != null)
            return popupWindow.isShowing();
        return false;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        if (callback != null) {
            callback.onAction();
        }
        switch (v.getId()) {
            // The left button is always the cancel side in both modes.
            case R.id.button_left:
                if (pushMessage != null) {
                    ActionTracker.logEvent(4213, pushMessage.getId());
                    EventTracker.trackPoint("", new String[]{
                    });
                }
                break;
            case R.id.button_right:
                if (pushMessage != null) {
                    ActionTracker.logEvent(4212, pushMessage.getId());
                }
                // In upgrade mode the confirm button starts a version check instead of routing the
                // message's action.
                if (isUpgradeMode) {
                    CheckVersionService.startCheck(context, true);
                } else {
                    jumpToAction();
                }
                break;
            case R.id.button_one:
                // The single button acts as confirm when cancel was hidden and as cancel when
                // confirm was hidden, and it logs the same event code as the matching two-button
                // choice.
                if (!confirmHidden) {
                    jumpToAction();
                    if (pushMessage != null) {
                        ActionTracker.logEvent(4212, pushMessage.getId());
                    }
                } else {
                    if (pushMessage != null) {
                        ActionTracker.logEvent(4213, pushMessage.getId());
                        EventTracker.trackPoint("", new String[]{
                        });
                    }
                }
                break;

        }
    }

    /**
     * Requires pushMessage to be set and context to be an Activity. A non-empty action string is
     * parsed as JSON into a SubCenterCategory and routed. If the string is empty or the JSON is
     * malformed, the message's own SubCenterCategory is routed instead.
     */
    private void jumpToAction() {
        if (!TextUtils.isEmpty(pushMessage.getAction())) {
            try {
                JSONObject json = new JSONObject(pushMessage.getAction());
                SubCenterCategory item = new SubCenterCategory(json);
                CategoryRouter.handleCategoryClick((Activity) context, item);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        CategoryRouter.handleCategoryClick((Activity) context, pushMessage.getSubCenterCategory());
    }

    /**
     * Ignores results for any other key, such as an earlier request, and results for which
     * cropping returned null.
     */
    ImageCallback imageCallback = new ImageCallback() {
        @Override
        public void onBitmapLoaded(String key, Bitmap bitmap) {
            if (key.equals(urlKey.toString())) {
                if (bitmap != null) {
                    Bitmap b = cropBitmap(bitmap);
                    if (b != null)
                        popupImage.setImageBitmap(b);
                }
            }
        }

        @Override
        public boolean checkRequest(String key, int desity) {
            return true;
        }
    };

    /**
     * Scales by the larger of the two ratios so the image covers the whole panel, then cuts out
     * the centered panel-sized region. For example, a 600x400 image for a 900x310 panel gives
     * factors 1.5 and 0.775, scales to 900x600, and crops from x=0, y=145. Returns null if
     * scaling, cropping or rounding throws or runs out of memory.
     */
    public Bitmap cropBitmap(Bitmap bitmap) {
        Bitmap bmp = null;
        final int nw = popupWidth;
        final int nh = popupHeight;
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            float scaleWidth = ((float) nw) / w;
            float scaleHeight = ((float) nh) / h;
            float scaleFactor = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);
            bmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            bmp = Bitmap.createBitmap(bmp, (bmp.getWidth() - nw) / 2, (bmp.getHeight() - nh) / 2, nw,
                    nh);

            return roundCorners(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        }
        return null;
    }

    /**
     * Draws the bitmap through a shader onto a same-size ARGB_8888 canvas in a round-rect shape.
     * The radii apply only to the top-left and top-right corners, so the bottom corners stay
     * square and the rounded-off pixels stay transparent.
     */
    private Bitmap roundCorners(Bitmap bm) {
        int radius = context.getResources().getDimensionPixelSize(R.dimen.mandatory_message_dialog_bg_radius);
        Bitmap bp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bp);
        float[] outerR = new float[]{
                radius, radius, radius, radius, 0, 0, 0, 0
        };
        // 创建一个圆角矩形，矩形radius为角元素半径
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable sd = new ShapeDrawable(rr);
        // The shape bounds equal the bitmap size, so the tile modes only matter outside the image.
        BitmapShader bs = new BitmapShader(bm, Shader.TileMode.MIRROR, Shader.TileMode.REPEAT);

        sd.getPaint().setShader(bs);
        sd.getPaint().setAntiAlias(true);
        sd.setBounds(0, 0, bm.getWidth(), bm.getHeight());
        sd.draw(canvas);
        return bp;
    }

}
