/*
 * RecyclerView adapter that shows SubCenterCategory cards through CategoryViewHolder.
 * setCategories only replaces the list reference, so the caller must notify the adapter of the
 * change. Each bind gives the holder the shared ItemChangeListener and the bound category, so a
 * tap reports that category.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.widgets.ItemChangeListener;

import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    private List<SubCenterCategory> categories;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Created on the thread that constructs the adapter, and used to defer cover sizing until
     * after bindItem returns.
     */
    private Handler handler;

    private ItemChangeListener callback;

    public SubCategoryAdapter(Context context,ItemChangeListener callback) {

        handler = new Handler();
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.callback = callback;
    }

    public void setCategories(List<SubCenterCategory> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void bindItem(final CategoryViewHolder holder, int position) {
        SubCenterCategory category = categories.get(position);
        holder.callback = callback;
        holder.category = category;
        final String coverUrl = category.getCoverUrl();
        // Runs later on the handler's thread and reads the cover's measured width at that time,
        // not during binding.
        handler.post(new Runnable() {

            @Override
            public void run() {
                UrlImageView cover = holder.cover;
                ViewGroup.LayoutParams params = cover.getLayoutParams();
                // The height is 0.576 times the width, so a cover 500 pixels wide becomes 288
                // pixels tall.
                params.height = (int) (cover.getMeasuredWidth() * 0.576f);
                cover.setLayoutParams(params);
                // With an empty URL the cover is only resized, and no image is requested.
                if (!TextUtils.isEmpty(coverUrl)) {
                    cover.setProperty(1, cover.getMeasuredWidth(),
                            params.height, 2, -1);
                    cover.setIconUrlWithMode(coverUrl, false);
                }
            }

        });

        holder.titleView.setText(category.getDisplayTitle());
        // A description of digits only is placed into the bookstore_user_list_book_count string
        // resource. Any other description is shown as it is.
        if(TextUtils.isDigitsOnly(category.getDesc())){
            holder.descView.setText(context.getResources().getString(R.string.bookstore_user_list_book_count, category.getDesc()));
        }else{
            holder.descView.setText(category.getDesc());
        }
    }

    public CategoryViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // load item view
        View view = inflater.inflate(R.layout.bookstore_category_listitem,
                parent, false);
        // The view is inflated against the parent without being attached, so RecyclerView can add
        // it itself.
        return new CategoryViewHolder(view);
    }
}
