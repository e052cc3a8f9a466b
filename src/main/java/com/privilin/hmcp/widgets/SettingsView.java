/*
 * Builds its views in code. A gear button at the top right toggles a dark panel that lists one row
 * per resolution, followed by an exit row. setResolutionList rebuilds the panel and colours green
 * the row whose id equals currentId. Tapping another row, or calling autoSwitchResolution, reaches
 * onSwitchResolution, and the exit row reaches onExitGame. The view starts GONE and stays GONE
 * whenever hidden is set.
 */
package com.privilin.hmcp.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privilin.hmcp.R;
import com.privilin.hmcp.beans.ResolutionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings corner of the video view: a button that opens the list of stream resolutions and
 * the exit entry. Picking a resolution, or an automatic switch, goes to the listener with the
 * player's platform mark (Color.GREEN).
 */
public class SettingsView extends FrameLayout {

    public interface SettingsClickListener {
        void onSwitchResolution(int platform, ResolutionInfo resolution, int bitRate);

        void onExitGame();
    }

    /** Set when the host hides the settings for good; visibility changes are then ignored. */
    public boolean hidden;
    private SettingsClickListener listener;
    private final TextView settingsButton;
    private final LinearLayout panel;
    /**
     * Starts empty, so a call with a null list before any real one shows only the exit row.
     */
    private List<ResolutionInfo> resolutions = new ArrayList<ResolutionInfo>();
    private String currentId;

    public SettingsView(Context context) {
        super(context);
        // Anchors the corner to the top right of a FrameLayout parent; adjustForPortrait later
        // changes this same gravity.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        settingsButton = new TextView(context);
        settingsButton.setText("\u2699");
        settingsButton.setTextColor(Color.WHITE);
        settingsButton.setPadding(24, 24, 24, 24);
        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the panel between shown and gone.
                panel.setVisibility(panel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        addView(settingsButton, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xCC000000);
        panel.setVisibility(GONE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END);
        // The panel sits 96 px lower so that it opens below the button rather than over it.
        lp.topMargin = 96;
        addView(panel, lp);
        setVisibility(GONE);
    }

    public void setSettingsClickListener(SettingsClickListener listener) {
        this.listener = listener;
    }

    /**
     * Lists the resolutions with currentId marked; a null or empty list keeps the one shown.
     */
    public void setResolutionList(List<ResolutionInfo> list, String currentId, boolean isChange) {
        if (list != null && !list.isEmpty()) {
            // The list is kept by reference, which lets autoSwitchResolution pass null just to
            // move the mark onto the stored rows.
            resolutions = list;
        }
        this.currentId = currentId;
        // Every row is rebuilt on each call, so repeated calls do not stack duplicates, and the
        // exit row always comes last.
        panel.removeAllViews();
        for (final ResolutionInfo info : resolutions) {
            TextView item = new TextView(getContext());
            item.setText(info.name);
            item.setTextColor(info.id != null && info.id.equals(currentId) ? Color.GREEN : Color.WHITE);
            item.setPadding(32, 16, 32, 16);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    panel.setVisibility(GONE);
                    // Reads currentId at click time. Tapping the row already marked only closes
                    // the panel, while a row with a null id always fires. A manual pick sends
                    // bitRate 0. The mark itself does not move here; it moves only when the host
                    // calls setResolutionList or autoSwitchResolution with the new id.
                    if (listener != null && (info.id == null || !info.id.equals(SettingsView.this.currentId))) {
                        listener.onSwitchResolution(Color.GREEN, info, 0);
                    }
                }
            });
            panel.addView(item);
        }
        TextView exit = new TextView(getContext());
        exit.setText(R.string.privilin_hmcp_exit_play);
        exit.setTextColor(Color.WHITE);
        exit.setPadding(32, 16, 32, 16);
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(GONE);
                if (listener != null) {
                    listener.onExitGame();
                }
            }
        });
        panel.addView(exit);
    }

    /**
     * Switches to the resolution the player chose for the measured bit rate.
     */
    public void autoSwitchResolution(ResolutionInfo resolution, int bitRate) {
        if (resolution == null) {
            return;
        }
        // The mark moves first, by rebuilding the rows from the kept list. The measured bit rate
        // then goes to the listener, unlike a manual pick, which sends 0.
        setResolutionList(null, resolution.id, true);
        if (listener != null) {
            listener.onSwitchResolution(Color.GREEN, resolution, bitRate);
        }
    }

    /**
     * In portrait the game is shown turned, so the corner moves to the bottom right.
     */
    public void adjustForPortrait() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp != null) {
            // Passing the edited params back through setLayoutParams triggers a new layout so the
            // move takes effect. Nothing here moves the corner back to the top.
            lp.gravity = Gravity.BOTTOM | Gravity.END;
            setLayoutParams(lp);
        }
    }

    public void setSettingsViewEnable(boolean enable) {
        settingsButton.setEnabled(enable);
        // Disabling also closes an open panel, so a disabled button cannot leave it stuck open;
        // enabling leaves the panel gone.
        if (!enable) {
            panel.setVisibility(GONE);
        }
    }

    public void setSettingsViewVisibility(int visibility) {
        // hidden overrides the request: VISIBLE with hidden set gives GONE. Any request other than
        // VISIBLE also closes the panel. With hidden set and VISIBLE asked, the panel keeps its
        // state inside the gone view.
        setVisibility(hidden ? GONE : visibility);
        if (visibility != VISIBLE) {
            panel.setVisibility(GONE);
        }
    }
}
