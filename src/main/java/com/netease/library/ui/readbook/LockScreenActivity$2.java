/*
 * Sizes and places the cover image once layout has finished, fitting it into the vertical gap
 * between the volume row and the shimmer text and centring it horizontally.
 */
package com.netease.library.ui.readbook;

import android.widget.RelativeLayout;

import com.netease.juvpris.R;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.ScreenUtils;

class LockScreenActivity$2 implements Runnable {
    final LockScreenActivity activity;

    LockScreenActivity$2(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int screenHeight = ScreenUtils.getScreenWidth(activity);
        //由于调整大小（---）需要布局完成才能拿到position
        int[] position = new int[2];
        activity.volumeLayout.getLocationInWindow(position);
        int[] shimmerPosition = new int[2];
        activity.shimmerText.getLocationInWindow(shimmerPosition);
        int mtHeight = 0;
        int btHeight = 0;
        // The gap is the shimmer text's top minus the volume row's bottom. Example: row top 200
        // px, row height 100 and shimmer top 1500 give 1200; at 3x density 268 dp is 804 px and 15
        // dp is 45, so btHeight is 45, mtHeight 351 and the height 804, the width factor truncates
        // to 612, and with a 1080 px screen width (held in screenHeight) each side margin is 234.
        int baseHeight = shimmerPosition[1] - position[1] - activity.volumeLayout.getHeight();
        // Only a gap taller than 268 dp plus 15 dp gets top and bottom margins; otherwise both
        // stay 0 and the image takes the whole gap.
        if (baseHeight > DensityUtil.dipToPx(activity, 268) + DensityUtil.dipToPx(activity, 15)) {
            btHeight = DensityUtil.dipToPx(activity, 15);
            mtHeight = baseHeight - DensityUtil.dipToPx(activity, 268) - btHeight;
        }
        baseHeight -= (mtHeight + btHeight);
        int baseWidth = (int) (0.7615671641791044 * baseHeight);
        int marginHorizontal = (screenHeight - baseWidth) / 2;
        //按照测量尺寸设置view属性
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(baseWidth, baseHeight);
        lp.addRule(RelativeLayout.ABOVE, R.id.lock_screen_move_view_shimmer_tv);
        lp.addRule(RelativeLayout.BELOW, R.id.lock_screen_move_sound);
        lp.setMargins(marginHorizontal, mtHeight, marginHorizontal, btHeight);
        activity.coverImage.setLayoutParams(lp);
    }
}
