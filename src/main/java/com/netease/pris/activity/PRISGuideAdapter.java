/*
 * Supplies the pages of PRISActivityGuide's swipeable guide, one per entry in guide.guideImages,
 * using the position as item, id and view id. getView chooses a builder by whether PrisApp has a
 * bound apk. Each builder then checks newUser first, then needsUpdate, then falls to a default,
 * and only the last page gets buttons or extra controls. In the update guide without a bound apk,
 * the last page can offer a share box whose experience button reports each share item before
 * finishing the guide. convertView is never reused; each call inflates a fresh view.
 */
package com.netease.pris.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.CustomCheckBox;
import com.netease.pris.app.PrisApp;
import com.netease.pris.image.GuideShareTracker;

class PRISGuideAdapter extends BaseAdapter {

    final PRISActivityGuide guide;

    public PRISGuideAdapter(PRISActivityGuide guide) {
        this.guide = guide;
    }

    @Override
    public int getCount() {

        return guide.guideImages.length;
    }

    @Override
    public Object getItem(int position) {

        // The item and its id are just the position.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getBoundApk is checked on every call, so a change between calls switches the builder
        // used for later pages.
        if (PrisApp.getInstance().getBoundApk() != null) {
            return createBoundView(position, convertView, parent);
        } else {
            return createUnboundView(position, convertView, parent);
        }

    }

    /**
     * The newUser and needsUpdate branches do the same work. The default branch uses the plain
     * layout and hides the buttons on every page, including the last.
     */
    public View createBoundView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        // pos is the last page index: with four guide images it is 3.
        int pos = getCount() - 1;
        if (guide.newUser) {
            ret = guide.inflater.inflate(R.layout.pris_user_guide_item_bound, null, false);
            PRISActivityGuide.setGuideImage(guide, ret, position);
            ret.setId(position);
            if (position == pos) {
                // When the bound app is already installed, only the buttons are bound and the
                // install checkbox keeps its layout visibility.
                if (!guide.installed) {
                    ret.findViewById(R.id.youdao_biji_layout).setVisibility(View.VISIBLE);
                    CheckBox c = (CheckBox) ret.findViewById(R.id.youdao_biji);
                    c.setVisibility(View.VISIBLE);
                    c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The checkbox state is kept in guide.checkInstall for the guide to
                            // read later.
                            guide.checkInstall = isChecked;
                        }
                    });
                    TextView recommendTextView = (TextView) ret
                            .findViewById(R.id.install_des_text);
                    recommendTextView.setText(PrisApp.getInstance().getBoundApk().getDesc());
                    PRISActivityGuide.bindButtons(guide, ret);
                } else {
                    PRISActivityGuide.bindButtons(guide, ret);

                }
            }

        } else if (guide.needsUpdate) {
            ret = guide.inflater.inflate(R.layout.pris_user_guide_item_bound, null, false);
            PRISActivityGuide.setGuideImage(guide, ret, position);
            ret.setId(position);
            if (position == pos) {
                if (!guide.installed) {
                    ret.findViewById(R.id.youdao_biji_layout).setVisibility(View.VISIBLE);
                    CheckBox c = (CheckBox) ret.findViewById(R.id.youdao_biji);
                    c.setVisibility(View.VISIBLE);
                    c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            guide.checkInstall = isChecked;
                        }
                    });
                    TextView recommendTextView = (TextView) ret
                            .findViewById(R.id.install_des_text);
                    recommendTextView.setText(PrisApp.getInstance().getBoundApk().getDesc());
                    PRISActivityGuide.bindButtons(guide, ret);
                } else {
                    PRISActivityGuide.bindButtons(guide, ret);

                }
            }

        } else {
            ret = guide.inflater.inflate(R.layout.pris_user_guide_item, null, false);
            PRISActivityGuide.setGuideImage(guide, ret, position);
            ret.setId(position);
            PRISActivityGuide.hideButtons(guide, ret);
        }
        return ret;
    }

    /**
     * Without a bound apk, new-user and default guides show buttons on the last page only and hide
     * them elsewhere; the update guide depends on its share items.
     */
    public View createUnboundView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int pos = getCount() - 1;
        if (guide.newUser) {
            view = guide.inflater.inflate(R.layout.pris_user_guide_item, null, false);
            PRISActivityGuide.setGuideImage(guide, view, position);
            view.setId(position);

            if (position == pos) {
                PRISActivityGuide.bindButtons(guide, view);
            } else {
                PRISActivityGuide.hideButtons(guide, view);
            }

        } else if (guide.needsUpdate) {

            // guide.items must be non-null here, since its size picks the last page's layout.
            int shareSize = guide.items.size();
            // With share items present, the last page shows a share layout, a pre-checked share
            // box, a skip button wired to guide.clickListener and an experience button instead of
            // the normal buttons.
            if (shareSize > 0 && position == pos) {
                view = guide.inflater.inflate(R.layout.pris_user_guide_item, null, false);
                PRISActivityGuide.setGuideImage(guide, view, position);
                View updateShareLayout = view.findViewById(R.id.linearLayout_share);
                updateShareLayout.setVisibility(View.VISIBLE);
                final Button experiencebbutton = (Button) view
                        .findViewById(R.id.button_experience);
                final CustomCheckBox updateSharecheckBox = (CustomCheckBox) view
                        .findViewById(R.id.customCheckBox_share);
                updateSharecheckBox.setShareOptions(R.dimen.pris_guide_share_check_box_word_size,
                        R.color.new_update_share_checkbox_text_color,
                        R.string.update_recommend_share_text, R.drawable.new_guide_icon_select,
                        R.drawable.new_guide_icon_normal);
                updateSharecheckBox.setChecked(true);
                View skipbtn = view.findViewById(R.id.skip_btn);
                skipbtn.setVisibility(View.VISIBLE);
                skipbtn.setOnClickListener(guide.clickListener);
                // The version text is read once when the page is built and captured by the click
                // handler.
                final String appdesversion = guide.getString(R.string.update_version_text);

                experiencebbutton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            boolean check = updateSharecheckBox.isChecked();
                            if (check) {
                                int totalCount = guide.items.size();
                                String resid = "android_res://"
                                        + String.valueOf(guide.guideImages[0]);
                                for (int i = 0; i < totalCount; i++) {
                                    GuideShareTracker.reportShare(String.valueOf(guide.items.get(i).getId()),
                                            guide.items.get(i).getText(), resid, appdesversion);
                                }
                            }
                            // Items are cleared and dropped whether or not the box was checked;
                            // any exception is printed, and finishGuide still runs because it sits
                            // after the try.
                            guide.items.clear();
                            guide.items = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        guide.finishGuide();
                    }
                });
                view.setId(position);
            } else {
                view = guide.inflater.inflate(R.layout.pris_user_guide_item, null, false);
                PRISActivityGuide.setGuideImage(guide, view, position);
                view.setId(position);
                // With no share items, the last page falls back to the normal buttons; the other
                // update pages neither bind nor hide buttons, so they keep the layout defaults.
                if (shareSize == 0 && position == pos) {
                    PRISActivityGuide.bindButtons(guide, view);
                }
            }

        } else {
            view = guide.inflater.inflate(R.layout.pris_user_guide_item, null, false);
            PRISActivityGuide.setGuideImage(guide, view, position);
            view.setId(position);
            if (position == pos) {
                PRISActivityGuide.bindButtons(guide, view);
            } else {
                PRISActivityGuide.hideButtons(guide, view);
            }
        }
        return view;
    }

}
