/*
 * Turns a list of SubCenterCategory entries into vertical MultiItemView rows. Each row has a title
 * label at child 0, followed by the books of one category, which a nested CategoryBookAdapter
 * supplies. The first bind of a position whose category has a non-empty URL builds a
 * CategoryItemState and caches it by position. That bind also stores the int that PrisTaskManager
 * returns for the URL, and uses it as the key that maps back to the row view and its position.
 * Later binds of that position reuse the cached state.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.framework.ui.adapter.ItemListAdapter;
import com.netease.framework.ui.widget.MultiItemView;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.image.ResourceUtils;

import java.util.LinkedList;

public class CategoryAdapter extends ItemListAdapter<SubCenterCategory> {

    public static final String TAG = CategoryAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    private int itemCount;

    /**
     * Keyed by list position, not by category URL. If the list changes order, a position keeps the
     * state built for whatever category it first held.
     */
    private SparseArray<CategoryItemState> holderCache = new SparseArray<CategoryItemState>();

    /**
     * viewCache and positionByKey are keyed by the int PrisTaskManager returns for a category URL,
     * not by position.
     */
    private SparseArray<MultiItemView> viewCache = new SparseArray<MultiItemView>();

    private SparseArray<Integer> positionByKey = new SparseArray<Integer>();

    /**
     * Holds every key registered by bindView, in bind order, while pendingId holds only the most
     * recent one.
     */
    private LinkedList<Integer> pendingKeys = new LinkedList<Integer>();

    View.OnClickListener moreClickListener;

    private int pendingId;

    @Override
    public View createView(Context context, int position, ViewGroup parent) {

        // The inflater is kept in a field because bindCategoryLabel uses it to inflate the label,
        // so createView must run before any bind.
        inflater = LayoutInflater.from(context);
        MultiItemView multiView = (MultiItemView) inflater.inflate(
                ResourceUtils.getLayoutId(this.context, "bookstore_multi_item"), null);

        multiView.setOrientation(LinearLayout.VERTICAL);

        return multiView;
    }

    @Override
    public void bindView(View view, Context context, int position) {

        CategoryItemState holder = holderCache.get(position);
        SubCenterCategory category = (SubCenterCategory) getItem(position);
        String categoryId = category.getUrl();
        // The guard runs only when no state is cached yet: a category with an empty URL returns
        // here before its label and books are bound.
        if (holder == null) {
            if (TextUtils.isEmpty(categoryId)) {
                return;
            }

            holder = new CategoryItemState();
            holder.categoryId = categoryId;

            // Each category shows at most 5 books (maxCount), and itemCount is passed as the extra
            // count.
            holder.adapter = new CategoryBookAdapter(this, this.context,
                    ResourceUtils.getLayoutId(context, "mall_list_item_bg_layout"),
                    ResourceUtils.getLayoutId(context, "bookstore_recommend_list_item"),
                    5, itemCount, null);

            holderCache.put(position, holder);

            pendingId = PrisTaskManager.getInstance().getResultByKey(categoryId);

            pendingKeys.add(pendingId);

            viewCache.put(pendingId, ((MultiItemView) view));

            positionByKey.put(pendingId, position);
        }

        // Despite its name, this only records the row position, which the nested adapter writes
        // into each book's ItemTag.
        holder.adapter.isNotLastColumn(position);

        bindCategoryLabel(((MultiItemView) view), (SubCenterCategory) getItem(position));
        // The category is set as the tag of the "more" view so that the shared moreClickListener
        // can tell which row was tapped.
        View separateMore = view.findViewById(R.id.custom_separate_more);
        if (separateMore != null) {
            separateMore.setTag((SubCenterCategory) getItem(position));
            separateMore.setOnClickListener(moreClickListener);
        }

        ((MultiItemView) view).setAdapter(holder.adapter);
    }

    private void bindCategoryLabel(MultiItemView multiItemView, SubCenterCategory category) {

        // Child 0 is reserved for the label: it is inflated and inserted once, and later binds
        // only change its text.
        View child = multiItemView.getChildAt(0);
        if (child != null) {

            TextView tv = (TextView) ResourceUtils.findViewByName(context,
                    "custom_separate_text", child);
            tv.setText(category.getDisplayTitle());
        } else {

            child = inflater.inflate(ResourceUtils.getLayoutId(
                    context, "bookstore_recommend_list_label"), null, false);

            TextView tv = (TextView) ResourceUtils.findViewByName(
                    context, "custom_separate_text", child);
            tv.setShadowLayer(0.5F, 0.0F, 1.0F, SkinManager.getInstance(
                    context).getSkinColor(ResourceUtils.getColorId(context,
                            "subsource_info_title_shadow_color")));
            tv.setText(category.getDisplayTitle());
            multiItemView.addView(child, 0);
        }
    }
}
