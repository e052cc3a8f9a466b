/*
 * Click handler for the three page-turn mode buttons in the reflow settings panel. It first
 * restores the button for the stored mode to its normal drawable and text colour. Then it
 * highlights the clicked button, applies the matching animation to the reflow view, stores the
 * mode and logs the choice. The modes are 0 for none, 2 for translation and 3 for simulation, and
 * the same number goes to both setPageAnimation and setTurnPageMode.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.Button;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

class PDFActivity$16 implements View.OnClickListener {
    final PDFActivity activity;
    /**
     * Panel holding the three page-turn buttons, looked up by id on every click.
     */
    final View pageTurnView;

    PDFActivity$16(PDFActivity activity, View view) {
        this.activity = activity;
        this.pageTurnView = view;
    }

    @Override
    public void onClick(View view) {
        Button button = (Button) this.pageTurnView.findViewById(R.id.book_page_turn_simulation);
        Button button2 = (Button) this.pageTurnView.findViewById(R.id.book_page_turn_translation);
        Button button3 = (Button) this.pageTurnView.findViewById(R.id.book_page_turn_none);
        // Only the button of the stored mode is restored, since in this handler it is the one
        // given a pressed drawable; switching from simulation (3) to none (0) restores the left
        // button and then presses the right one.
        switch (PRISActivityBookSetting.getTurnPageMode(this.activity)) {
            case 0:
                button3.setBackgroundDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_tab_btn_right_bg_black));
                button3.setTextColor(SkinManager.getInstance(this.activity).getSkinColor(R.color.book_sub_menu_txt_color_black));
                break;
            case 2:
                button2.setBackgroundDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_tab_btn_middle_bg_black));
                button2.setTextColor(SkinManager.getInstance(this.activity).getSkinColor(R.color.book_sub_menu_txt_color_black));
                break;
            case 3:
                button.setBackgroundDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_tab_btn_left_bg_black));
                button.setTextColor(SkinManager.getInstance(this.activity).getSkinColor(R.color.book_sub_menu_txt_color_black));
                break;
        }
        // Each branch uses the pressed drawable for the button's place in the tab row: left for
        // simulation, middle for translation and right for none.
        switch (view.getId()) {
            case R.id.book_page_turn_none:
                view.setBackgroundDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_catalog_top_right_press_black));
                this.activity.reflowView.setPageAnimation(0);
                PRISActivityBookSetting.setTurnPageMode(this.activity, 0);
                // The logged value follows its own numbering, not the stored mode: 0 for none, 1
                // for simulation and 2 for translation.
                ActionTracker.logEvent(4124, this.activity.subscribe.getId(), 0);
                EventTracker.trackPoint("", new String[0]);
                return;
            case R.id.book_page_turn_simulation:
                view.setBackgroundDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_catalog_top_left_press_black));
                this.activity.reflowView.setPageAnimation(3);
                PRISActivityBookSetting.setTurnPageMode(this.activity, 3);
                ActionTracker.logEvent(4124, this.activity.subscribe.getId(), 1);
                EventTracker.trackPoint("", new String[0]);
                return;
            case R.id.book_page_turn_translation:
                view.setBackgroundDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_catalog_top_middle_press_black));
                this.activity.reflowView.setPageAnimation(2);
                PRISActivityBookSetting.setTurnPageMode(this.activity, 2);
                ActionTracker.logEvent(4124, this.activity.subscribe.getId(), 2);
                EventTracker.trackPoint("", new String[0]);
                return;
            default:
                return;
        }
    }
}
