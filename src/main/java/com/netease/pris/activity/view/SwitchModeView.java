/*
 * Draws a two-option switch whose labels select mode 0 or 1 and move a highlight image between
 * them. Label clicks go to onClick, which ignores them while changeEnabled is false. On a real
 * change it recolors the labels, swaps which image is visible, and then slides the newly shown
 * image in from the other image's position. When that 150 ms slide ends, the shared
 * animationListener reports the already-updated mode to the PositionListener. setMode applies a
 * mode with no animation and no callback.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

public class SwitchModeView extends LinearLayout implements View.OnClickListener {
    /** listener */
    PositionListener modeChangeListener;
    /** enable change on subscription or book */
    boolean changeEnabled = true;
    /** mode: 0 subscriptions, 1 books */
    int mode;
    ImageView leftImageView;
    ImageView rightImageView;
    TextView subsView;
    TextView bookView;

    int normalColor, selectedColor;
    /**
     * Shared by both slide animations and only the end callback does any work, so the listener
     * hears of a change after the highlight has stopped moving, not at the click.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // mode was set by switchToBook or switchToSubs before the animation began, so this
            // passes the new value; with no listener the switch still happens silently.
            if (null != modeChangeListener) modeChangeListener.onPositionChanged(mode);
        }
    };

    public SwitchModeView(Context context) {
        super(context);
        init();
    }

    public SwitchModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        normalColor = SkinManager.getInstance(getContext())
                .getSkinColor(R.color.new_main_grid_activity_top_choose_word_normal_color);
        selectedColor = SkinManager.getInstance(getContext())
                .getSkinColor(
                        R.color.new_main_grid_activity_top_choose_word_selected_color);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so the root's own XML layout params are not applied; addView
        // below supplies MATCH_PARENT for both dimensions instead.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.switch_mode_view, null);

        leftImageView = (ImageView) layout.findViewById(R.id.imageView_left);
        rightImageView = (ImageView) layout.findViewById(R.id.imageView_right);

        subsView = (TextView) layout.findViewById(R.id.textView_subs);
        subsView.setOnClickListener(this);
        bookView = (TextView) layout.findViewById(R.id.textView_book);
        bookView.setOnClickListener(this);

        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only 0 and 1 change the views; any other value is stored but leaves colors and images as
     * they were, and then neither label click matches in onClick.
     */
    public void setMode(int mode) {
        this.mode = mode;

        if (this.mode == 0) {
            leftImageView.setVisibility(View.VISIBLE);
            subsView.setTextColor(selectedColor);

            rightImageView.setVisibility(View.INVISIBLE);
            bookView.setTextColor(normalColor);
        } else if (this.mode == 1) {
            leftImageView.setVisibility(View.INVISIBLE);
            subsView.setTextColor(normalColor);

            rightImageView.setVisibility(View.VISIBLE);
            bookView.setTextColor(selectedColor);

        }
    }

    public void setOnModeChangeListener(PositionListener listener) {
        modeChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (changeEnabled == true) {
            switch (id) {
                case R.id.textView_subs:
                    if (mode == 1) {
                        // Clicks stay locked from here on, since nothing in this class sets
                        // changeEnabled back to true; the owner must call setEnableChange(true)
                        // before another switch is accepted.
                        changeEnabled = false;
                        switchToSubs();
                    }

                    break;
                case R.id.textView_book:
                    if (mode == 0) {
                        changeEnabled = false;
                        switchToBook();
                    }
                default:
                    break;
            }
        }

    }

    private void switchToBook() {
        mode = 1;
        leftImageView.setVisibility(View.INVISIBLE);

        rightImageView.setVisibility(View.VISIBLE);

        subsView.setTextColor(normalColor);

        bookView.setTextColor(selectedColor);

        rightImageView.startAnimation(getTranslateAnimationLeftToRigth());

    }

    private void switchToSubs() {
        mode = 0;
        leftImageView.setVisibility(View.VISIBLE);

        rightImageView.setVisibility(View.INVISIBLE);

        subsView.setTextColor(selectedColor);

        bookView.setTextColor(normalColor);

        leftImageView.startAnimation(getTranslateAnimationRightToLeft());

    }

    /**
     * Offsets are the gap between the two images' laid-out positions. Example: left image at x 0
     * and right at x 120 give dx 120, so the right image starts drawn 120 to the left, over the
     * left image, and slides home in 150 ms at constant speed.
     */
    private TranslateAnimation getTranslateAnimationLeftToRigth() {
        int dx = rightImageView.getLeft() - leftImageView.getLeft();
        int dy = rightImageView.getTop() - leftImageView.getTop();

        TranslateAnimation animation = new TranslateAnimation(-dx, 0, -dy, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(150);
        animation.setAnimationListener(animationListener);
        return animation;
    }

    private TranslateAnimation getTranslateAnimationRightToLeft() {
        int dx = rightImageView.getLeft() - leftImageView.getLeft();
        int dy = rightImageView.getTop() - leftImageView.getTop();

        // Mirror of the left-to-right case: starting at +dx draws the left image over the right
        // image's position, from which it slides back.
        TranslateAnimation animation = new TranslateAnimation(dx, 0, dy, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(150);
        animation.setAnimationListener(animationListener);
        return animation;
    }

    private AlphaAnimation getAlphaAnimationOpacityToTransparent() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.6f);
        animation.setDuration(150);
        return animation;
    }

    private AlphaAnimation getAlphaAnimationTransparentToOpacity() {
        AlphaAnimation animation = new AlphaAnimation(0.6f, 1.0f);
        animation.setDuration(150);
        return animation;
    }

    /**
     * Needed to re-enable clicks after each switch; passing false blocks switching without
     * changing the current mode.
     */
    public void setEnableChange(boolean enabled) {
        changeEnabled = enabled;
    }

}
