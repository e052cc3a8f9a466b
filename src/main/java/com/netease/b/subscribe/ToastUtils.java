/*
 * Shows short messages as toasts. All plain text toasts funnel into showTextToastWithOffset, which
 * keeps one shared currentToast. Each call cancels the previous toast and builds a fresh one on
 * PrisApp.getInstance(), so rapid calls replace each other rather than queue. The two-line,
 * reward-prompt and cover-video toasts use custom layouts and are built separately, and
 * cancelToasts does not reach them.
 */
package com.netease.b.subscribe;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.juvpris.R;
import com.netease.pris.activity.LoginCollectionActivity;
import com.netease.pris.app.PrisApp;
import com.netease.pris.social.data.AppPromptInfo;

public class ToastUtils {

    /**
     * Holds the most recent text toast; it is replaced on each show and cleared by cancelToasts.
     */
    private static Toast currentToast = null;

    private static Toast promptToast = null;

    public static void showToast(Context context, int id) {
        showBottomToast(context, id, Toast.LENGTH_SHORT);
    }

    public static void showTopToast(Context context, int id, int topMargin) {
        // topMargin becomes the y offset measured down from the top edge, with the toast centered
        // horizontally.
        showToastWithOffset(context, id, Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, topMargin);
    }

    public static void showToast(Context context, String str) {
        showBottomTextToast(context, str, Toast.LENGTH_SHORT);
    }

    /**
     * 在LoginCollectionActivity中且dragExtent大于0时，以dragExtent为底部偏移显示提示
     */
    public static void showLoginPromptToast(Context context, int id, boolean isLongTime, int dragExtent) {
        // Inside a LoginCollectionActivity with a positive dragExtent, dragExtent becomes the
        // offset above the bottom edge. Otherwise the default bottom offset applies. The duration
        // is short in both cases.
        if (context instanceof LoginCollectionActivity && dragExtent > 0) {
            showToastWithOffset(context, id, Toast.LENGTH_SHORT, Gravity.BOTTOM, 0, dragExtent);
        } else {
            showBottomToast(context, id, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 对文本提示也作相应处理
     */
    public static void showLoginPromptTextToast(Context context, String text, boolean isLongTime, int dragExtent) {
        // Uses the same placement rule as showLoginPromptToast, but for literal text instead of a
        // string resource.
        if (context instanceof LoginCollectionActivity && dragExtent > 0) {
            showTextToastWithOffset(context, text, Toast.LENGTH_SHORT, Gravity.BOTTOM, 0, dragExtent);
        } else {
            showBottomTextToast(context, text, Toast.LENGTH_SHORT);
        }
    }

    public static void showBottomToast(Context context, int id, int duration) {
        showToastWithGravity(context, id, duration, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    public static void showBottomTextToast(Context context, String text, int duration) {
        showTextToastWithGravity(context, text, duration, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    public static void showToastWithGravity(Context context, int id, int duration, int gravity) {
        showTextToastWithGravity(context, context.getString(id), duration, gravity);
    }

    public static void showTextToastWithGravity(Context context, String text, int duration, int gravity) {
        // The default y offset is the toast_y_offset dimension, converted to whole pixels.
        showTextToastWithOffset(context, text, duration, gravity, 0, context.getResources().getDimensionPixelSize(R.dimen.toast_y_offset));
    }

    /**
     * Cancelling also nulls each field, so a second call does nothing.
     */
    public static void cancelToasts() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
        if (promptToast != null) {
            promptToast.cancel();
            promptToast = null;
        }
    }

    public static void showToastWithOffset(Context context, int id, int duration, int gravity,
            int xOffset, int yOffset) {
        showTextToastWithOffset(context, context.getString(id), duration, gravity, xOffset, yOffset);
    }

    public static void showTextToastWithOffset(Context context, String text, int duration,
            int gravity, int xOffset, int yOffset) {
        // Both branches end with a newly created toast. The prior toast is cancelled first so it
        // disappears at once instead of waiting out its duration.
        if (currentToast == null) {
            currentToast = Toast.makeText(PrisApp.getInstance(), "", duration);
        } else {
            currentToast.cancel();
            currentToast = Toast.makeText(PrisApp.getInstance(), "", duration);
        }
        currentToast.setText(text);
        currentToast.setDuration(duration);
        currentToast.setGravity(gravity, xOffset, yOffset);
        currentToast.show();
    }

    public static void showTwoLineToast(Context context, String desc, String info) {
        // If both strings are empty, nothing is shown. If exactly one is empty, a plain text toast
        // shows the other. Only when both are present is the two-line layout inflated.
        if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(info)) {
            return;
        }

        if (TextUtils.isEmpty(desc) && !TextUtils.isEmpty(info)) {
            showToast(context, info);
            return;
        }

        if (!TextUtils.isEmpty(desc) && TextUtils.isEmpty(info)) {
            showToast(context, desc);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.custom_two_line_toast, null);
        TextView descView = (TextView) layout.findViewById(R.id.textView_desc);
        TextView infoView = (TextView) layout.findViewById(R.id.textView_info);
        descView.setText(desc);
        infoView.setText(info);

        // Unlike the text toasts, this one is created on the caller's context and is not kept in
        // currentToast.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, PrisApp.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.custom_prompt_toast_margin_bottom));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * 提示显示通用方法
     */
    public static void showPromptToast(Context context, AppPromptInfo appPromptInfo) {
        // Nothing is shown when the info is null, or when the title is empty and neither point nor
        // exp is positive. A positive point or exp still shows the layout even with an empty
        // title.
        if (appPromptInfo == null
                || (TextUtils.isEmpty(appPromptInfo.getTitle()) && appPromptInfo.getPoint() <= 0 && appPromptInfo.getExp() <= 0)) {
            return;
        }
        Context applicationContext = PrisApp.getInstance();
        // With no positive reward, only the title is shown, as a plain text toast.
        if (appPromptInfo.getPoint() <= 0 && appPromptInfo.getExp() <= 0) {
            showToast(applicationContext, appPromptInfo.getTitle());
        } else {
            LayoutInflater inflater = LayoutInflater.from(applicationContext);
            View layout = inflater.inflate(R.layout.custom_prompt_toast_layout, null);
            View pointPanel = layout.findViewById(R.id.pointPanel);
            View epPanel = layout.findViewById(R.id.expPanel);
            TextView title = (TextView) layout.findViewById(R.id.toast_title);
            TextView point = (TextView) layout.findViewById(R.id.toast_point);
            TextView exp = (TextView) layout.findViewById(R.id.toast_exp);
            title.setText(appPromptInfo.getTitle());

            if (appPromptInfo.getPoint() > 0) {
                point.setText("+" + appPromptInfo.getPoint());
                pointPanel.setVisibility(View.VISIBLE);
            } else {
                pointPanel.setVisibility(View.GONE);
            }

            if (appPromptInfo.getExp() > 0) {
                exp.setText("+" + appPromptInfo.getExp());
                // The exp panel's padding is cleared only when the point panel is hidden, so exp
                // shown alone has no inset.
                if (pointPanel.getVisibility() != View.VISIBLE) {
                    epPanel.setPadding(0, 0, 0, 0);
                }
                epPanel.setVisibility(View.VISIBLE);
            } else {
                epPanel.setVisibility(View.GONE);
            }

            Toast toast = new Toast(applicationContext);
            toast.setGravity(Gravity.BOTTOM, 0, PrisApp.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.custom_prompt_toast_margin_bottom));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }

    /**
     * Always uses a long duration on the application context. drawableId becomes the whole
     * layout's background and stringId its text, and placement is left entirely to the caller.
     */
    public static void showCoverVideoToast(int drawableId, int stringId, int gravity, int xOffset,
            int yOffset) {
        Context applicationContext = PrisApp.getInstance();
        LayoutInflater inflater = LayoutInflater.from(applicationContext);
        View layout = inflater.inflate(R.layout.custom_cover_video_toast, null);
        TextView toastContent = (TextView) layout.findViewById(R.id.toast_content);

        layout.setBackgroundResource(drawableId);
        toastContent.setText(stringId);

        Toast toast = new Toast(applicationContext);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

}
