/*
 * Feeds a RecyclerView with category header cells, binding each SubCenterCategory to a
 * CategoryHeadViewHolder. The holder keeps the category and the click listener, so a tap reports
 * that category back. Sizing and loading each cover happen in a task posted after binding, with a
 * height that follows the measured width.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.framework.SkinManager;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.widgets.ItemChangeListener;

import java.util.List;

public class CategoryHeadAdapter extends RecyclerView.Adapter<CategoryHeadViewHolder> {
    /**
     * Backing list, held by reference; null counts as zero items. setCategories replaces it
     * without notifying the adapter, so the caller must request a refresh.
     */
    private List<SubCenterCategory> categories;
    private LayoutInflater inflater;
    /**
     * Handler tied to the looper of the thread that constructs the adapter; every bind posts its
     * cover work through it.
     */
    private Handler handler = new Handler();
    private ItemChangeListener itemClickListener;

    @Override
    public void onBindViewHolder(CategoryHeadViewHolder categoryHeadViewHolder, int i) {
        bindHeadViewHolder(categoryHeadViewHolder, i);
    }

    @Override
    public CategoryHeadViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHeadViewHolder(viewGroup, i);
    }

    public CategoryHeadAdapter(Context context, ItemChangeListener itemClickListener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = itemClickListener;
    }

    public void setCategories(List<SubCenterCategory> data) {
        categories = data;
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    public void bindHeadViewHolder(final CategoryHeadViewHolder holder, int i) {
        SubCenterCategory item = categories.get(i);
        // Listener and category are set again on every bind, so a recycled holder reports the item
        // it now shows rather than an earlier one.
        holder.listener = itemClickListener;
        holder.category = item;
        final String coverUrl = item.getCoverUrl();
        // Posted so the cover is sized once its measured width is known.
        handler.post(new Runnable() {
            @Override
            public void run() {
                UrlImageView iv = holder.cover;
                ViewGroup.LayoutParams lp = iv.getLayoutParams();
                // Height is 0.542 of the measured width, truncated to an int: a 400 px wide cover
                // gets 216 px (400 × 0.542 = 216.8).
                lp.height = (int) ((float) iv.getMeasuredWidth() * 0.542f);
                iv.setLayoutParams(lp);
                // With an empty URL only the height changes; the image view gets neither a
                // placeholder nor a new URL.
                if (!TextUtils.isEmpty(coverUrl)) {
                    // A skinned loading drawable shows until the cover at coverUrl arrives.
                    iv.setImageDrawable(SkinManager.getInstance(ShareTextHelper.getContext()).getSkinDrawable(R.drawable.loading_book));
                    iv.setProperty(1, iv.getMeasuredWidth(), lp.height, 2, -1);
                    iv.setIconUrlWithMode(coverUrl, false);
                }
            }
        });
    }

    public CategoryHeadViewHolder createHeadViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.bookstore_rounded_user_head_item, viewGroup, false);
        return new CategoryHeadViewHolder(view);
    }
}
