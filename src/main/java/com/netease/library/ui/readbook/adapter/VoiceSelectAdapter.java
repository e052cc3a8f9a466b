/*
 * Binds a list of option strings to a row of selectable chips. The selected chip is styled with
 * the highlight skin colors and every other chip with grey. Chip width and margins are recomputed
 * on each bind from the screen width, with separate layouts for two items, three items and any
 * other count. A tap reports the item to the listener, then moves the selection and rebinds the
 * old and new rows so both restyle. The listener must be set before rows are bound, because the
 * click handler is attached only during binding.
 */
package com.netease.library.ui.readbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

import java.util.List;

public class VoiceSelectAdapter extends RecyclerView.Adapter<OptionViewHolder> {

    private final LayoutInflater inflater;
    OnItemClickListener listener;
    /**
     * Index of the highlighted item, seeded from the constructor's intIndex and moved by taps.
     */
    int selectedPosition = 0;
    /**
     * Selection before the last tap, kept so its row can be rebound and lose its highlight.
     */
    int previousPosition = 0;
    private Context context;
    private List<String> items;

    private int screenWidth;
    /**
     * Scratch values rewritten on each bind; they carry nothing from one row to the next.
     */
    private int itemWidth;
    private int itemSpacing;
    private int halfSpacing;
    private String text;
    private String label;

    public VoiceSelectAdapter(Context context, List<String> items, int intIndex) {
        this.selectedPosition = intIndex;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        // Screen width in pixels is read only here, so chip sizes stay based on the width seen at
        // construction.
        WindowManager wm = (WindowManager) ShareTextHelper.getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, final int position) {
        bindHolder(holder, position);
    }

    public OptionViewHolder createHolder(final ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.recyclerview_voice_select_item, parent, false);

        final OptionViewHolder holder = new OptionViewHolder(view);

        holder.textView = (TextView) view.findViewById(R.id.book_speech_option_voice);

        return holder;
    }

    public void bindHolder(final OptionViewHolder holder, final int position) {
        if (items == null) {
            return;
        }

        // Marks only the row at selectedPosition as selected; the branch below sets the matching
        // background and text color.
        holder.itemView.setSelected(selectedPosition == position);

        if (selectedPosition == position) {
            holder.textView
                    .setBackgroundDrawable(SkinManager.getInstance(context)
                            .getSkinDrawable(R.drawable.bg_solid_stroke_ed6460_radius_3));
            holder.textView.setTextColor(SkinManager.getInstance(context)
                    .getSkinColor(R.color.color_ed6460));
        } else {
            holder.textView
                    .setBackgroundDrawable(SkinManager.getInstance(context)
                            .getSkinDrawable(R.drawable.bg_solid_stroke_666461_radius_3));
            holder.textView.setTextColor(SkinManager.getInstance(context)
                    .getSkinColor(R.color.color_666461));
        }

        // The cast requires the chip's parent in the item layout to be a LinearLayout.
        LinearLayout.LayoutParams textlayoutParams = (LinearLayout.LayoutParams) holder.textView
                .getLayoutParams();

        if (items.size() == 2) {
            // Two items: a screenWidth of 1080 gives itemWidth 465, itemSpacing (1080-930)/3 = 50
            // and halfSpacing 25, so the outer margins are 50, the two inner halves add to 50, and
            // the row fills exactly 1080.
            itemWidth = (screenWidth - 150) / 2;
            itemSpacing = (screenWidth - itemWidth * 2) / 3;
            halfSpacing = itemSpacing / 2;

            holder.textView.setWidth(itemWidth);
            if (position == 0) {
                textlayoutParams.leftMargin = itemSpacing;
                textlayoutParams.rightMargin = halfSpacing;
                holder.textView.setLayoutParams(textlayoutParams);
            } else if (position == items.size() - 1) {
                textlayoutParams.leftMargin = halfSpacing;
                textlayoutParams.rightMargin = itemSpacing;
                holder.textView.setLayoutParams(textlayoutParams);
            }
        } else if (items.size() == 3) {
            // Three items: with 1080, itemWidth is 988/3 = 329, itemSpacing 93/4 = 23 and
            // halfSpacing 11; the middle chip uses a fixed 12 on each side instead.
            itemWidth = (screenWidth - 92) / 3;
            itemSpacing = (screenWidth - itemWidth * 3) / 4;
            halfSpacing = itemSpacing / 2;

            holder.textView.setWidth(itemWidth);
            if (position == 0) {
                textlayoutParams.leftMargin = itemSpacing;
                textlayoutParams.rightMargin = halfSpacing;
                holder.textView.setLayoutParams(textlayoutParams);
            } else if (position == items.size() - 1) {
                textlayoutParams.leftMargin = halfSpacing;
                textlayoutParams.rightMargin = itemSpacing;
                holder.textView.setLayoutParams(textlayoutParams);
            } else {
                textlayoutParams.leftMargin = 12;
                textlayoutParams.rightMargin = 12;
                holder.textView.setLayoutParams(textlayoutParams);
            }
        } else {
            // Any other count, including one: chips are sized so three and a half fit in
            // screenWidth minus 92, e.g. 988/3.5 gives 282 for a width of 1080.
            itemWidth = (int) ((screenWidth - 92) / 3.5);

            holder.textView.setWidth(itemWidth);
            // The cast applies before the division, so with 1080 the remainder 93.0 becomes 93,
            // and integer division by 4 gives 23.
            itemSpacing = (int) (screenWidth - itemWidth * 3.5) / 4;

            halfSpacing = itemSpacing / 2;
            if (position == 0) {
                textlayoutParams.leftMargin = itemSpacing;
                textlayoutParams.rightMargin = halfSpacing;
                holder.textView.setLayoutParams(textlayoutParams);
            }  else if (position == items.size() - 1) {
                textlayoutParams.leftMargin = halfSpacing;
                textlayoutParams.rightMargin = itemSpacing;
                holder.textView.setLayoutParams(textlayoutParams);
            } else {
                textlayoutParams.leftMargin = 12;
                textlayoutParams.rightMargin = 12;
                holder.textView.setLayoutParams(textlayoutParams);
            }

        }

        // Only the part after the last colon is shown, e.g. "a:b" shows "b"; a string without a
        // colon does not set the text here.
        text = items.get(position);
        if (text.lastIndexOf(":") != -1) {
            label = text.substring(text.lastIndexOf(":") + 1, text.length());
            holder.textView.setText(label);
        }

        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound.
                    listener.onItemClick(holder.itemView, position);

                    previousPosition = selectedPosition;
                    selectedPosition = position;

                    // Both rows are rebound so the new one gains the highlight and the previous
                    // one loses it; if the same item is tapped twice, both calls hit one row.
                    notifyItemChanged(selectedPosition);
                    notifyItemChanged(previousPosition);

                }
            });
        }
    }

}
