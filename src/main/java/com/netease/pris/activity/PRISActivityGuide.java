package com.netease.pris.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.FlingGallery;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.BoundApk;
import com.netease.pris.image.ScreenUtils;
import com.netease.settings.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The user guide shown on first start and after an update: pages of guide images, the last one
 * with the buttons that lead on to the main grid.
 */
public class PRISActivityGuide extends BaseActivity {

    int[] guideImages = new int[] {R.drawable.new_guide_experience};

    LayoutInflater inflater;

    /** First start of the app. */
    boolean newUser;

    /** First start after an update. */
    boolean needsUpdate;

    /** The bound companion app is installed (or there is none). */
    boolean installed;

    /** The user asked for the companion app to be installed. */
    boolean checkInstall = true;

    /** Share entries reported from the update page. */
    List<GuideShareItem> items = new ArrayList<GuideShareItem>();

    private FlingGallery gallery;

    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishGuide();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHeader();
        inflater = LayoutInflater.from(this);
        String version = ScreenUtils.getAppVersionName(this);
        newUser = AppPrefs.isFirstLogin();
        needsUpdate = !newUser && AppPrefs.isSoftwareVersionOlder(version);
        BoundApk apk = PrisApp.getInstance().getBoundApk();
        installed = apk == null || apk.isInstalled();

        gallery = new FlingGallery(this);
        setContentView(gallery);
        gallery.setAdapter(new PRISGuideAdapter(this), 0);
    }

    @Override
    protected void onDestroy() {
        if (gallery != null) {
            gallery.release();
        }
        super.onDestroy();
    }

    static void setGuideImage(PRISActivityGuide guide, View view, int position) {
        ImageView image = (ImageView) view.findViewById(R.id.guide_image);
        if (image != null && position >= 0 && position < guide.guideImages.length) {
            image.setImageResource(guide.guideImages[position]);
        }
    }

    static void bindButtons(PRISActivityGuide guide, View view) {
        View button = view.findViewById(R.id.button_experience);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(guide.clickListener);
    }

    static void hideButtons(PRISActivityGuide guide, View view) {
        view.findViewById(R.id.button_experience).setVisibility(View.GONE);
        View skip = view.findViewById(R.id.skip_btn);
        if (skip != null) {
            skip.setVisibility(View.GONE);
        }
    }

    /** Records that the guide was seen for this version and opens the main grid. */
    void finishGuide() {
        AppPrefs.setFirstLogin(false);
        AppPrefs.setSoftwareVersion(ScreenUtils.getAppVersionName(this));
        BoundApk apk = PrisApp.getInstance().getBoundApk();
        if (apk != null && !installed) {
            apk.setHasCheckInstall(checkInstall);
        }
        MainGridActivity.startMainGrid(this);
        finish();
    }
}
