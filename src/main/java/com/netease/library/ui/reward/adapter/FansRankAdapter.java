/*
 * Binds each fan-ranking row for a list of fans and renders it in one of two layouts, picked by
 * the holder's view type. Rank is the 1-based adapter position. Type 1 rows take rank icons and
 * tag backgrounds from two lookups that switch to dark variants when the app is in offline mode.
 * Type 2 rows show the rank as text. Every row also gets an avatar, name, title and formatted
 * score, and tapping a row opens that user's home page.
 */
package com.netease.library.ui.reward.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.netease.juvpris.R;
import com.netease.library.util.ImageLoader;
import com.netease.library.service.model.FansMember;
import com.netease.library.ui.base.adapter.BaseMultiItemAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.stat.EventTracker;
import com.netease.social.activity.UserHomePageActivity;

import java.util.List;

public class FansRankAdapter extends BaseMultiItemAdapter<FansMember, BaseViewHolder> {

    String bookId;

    public FansRankAdapter(String bookId, @NonNull List<FansMember> data) {
        super(data);
        this.bookId = bookId;

        // View type 1 maps to the head layout and type 2 maps to the normal layout; convert()
        // switches on these same two numbers.
        registerLayout(1, R.layout.view_reward_fans_head_item);
        registerLayout(2, R.layout.view_reward_fans_normal_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, final FansMember item) {
        // The adapter position is 0-based, so adding 1 gives the displayed rank; for example,
        // position 0 becomes rank 1.
        final int index = holder.getAdapterPosition() + 1;
        switch (holder.getItemViewType()) {
            case 1:
                // The lookup returns -1 for ranks outside 1 to 3, and in that case the icon is
                // left unchanged. For example, rank 2 online gives icon_two and bg_silver.
                int res = getLayoutResId(index);
                if (res != -1) {
                    holder.setImageResource(R.id.iv_number, res);
                }
                int resBg = rankBackground(index);
                if (resBg != -1) {
                    holder.setImageResource(R.id.iv_tag, resBg);
                }
                // The divider shows only under the third head row.
                holder.setVisible(R.id.v_line, index == 3);
                break;
            case 2:
                // Ranks of 100 or more show a single space instead of a number. For example,
                // position 98 shows "99." and position 99 shows " ".
                if (index > 99) {
                    holder.setText(R.id.tv_number, " ");
                } else {
                    holder.setText(R.id.tv_number, index + ".");
                }
                break;
            default:
                break;
        }

        ImageView avatarView = (ImageView) holder.getView(R.id.iv_avatar);
        ImageLoader.loadAvatar(context, avatarView, item.getImageUrl());

        holder.setText(R.id.tv_nick_name, item.getNickName());
        holder.setText(R.id.tv_fans_title, item.getFansTitle());
        holder.setText(R.id.tv_score, DensityUtil.formatNumber(item.getScoreValue()));

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The numeric user id is converted to a string because the home page starter takes
                // it as text.
                UserHomePageActivity.startWithUserId(context, String.valueOf(item.getUserId()));
                EventTracker.trackPoint("", new String[]{});
            }
        });
    }

    /**
     * Returns a drawable id, not a layout, for ranks 1 to 3, choosing the dark set in offline
     * mode. Any other rank falls through both switches to -1.
     */
    private int getLayoutResId(int index) {
        if (PRISActivitySetting.isOfflineMode(context)) {
            switch (index) {
                case 1:
                    return R.drawable.icon_one_black;
                case 2:
                    return R.drawable.icon_two_black;
                case 3:
                    return R.drawable.icon_three_black;
            }
        } else {
            switch (index) {
                case 1:
                    return R.drawable.icon_one;
                case 2:
                    return R.drawable.icon_two;
                case 3:
                    return R.drawable.icon_three;
            }
        }

        return -1;
    }

    /**
     * Uses the same rank and offline rules as getLayoutResId, but returns the gold, silver or
     * copper tag background, or -1 for other ranks.
     */
    private int rankBackground(int index) {
        if (PRISActivitySetting.isOfflineMode(context)) {
            switch (index) {
                case 1:
                    return R.drawable.bg_gold_black;
                case 2:
                    return R.drawable.bg_silver_black;
                case 3:
                    return R.drawable.bg_copper_black;
            }
        } else {
            switch (index) {
                case 1:
                    return R.drawable.bg_gold;
                case 2:
                    return R.drawable.bg_silver;
                case 3:
                    return R.drawable.bg_copper;
            }
        }
        return -1;
    }
}
