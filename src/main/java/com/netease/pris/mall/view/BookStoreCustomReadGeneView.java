package com.netease.pris.mall.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card that shows a category's labels, or its title when there are no labels. The whole card is
 * clickable.
 */
public class BookStoreCustomReadGeneView extends CenterModuleItemLayout implements OnClickListener
{

    private CenterModule module;
    private TextView title;
    private TextView description;
    private TextView label1;
    private TextView label2;
    private TextView label3;

    public BookStoreCustomReadGeneView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BookStoreCustomReadGeneView(Context context)
    {
        super(context);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.tv_title);
        description = (TextView) findViewById(R.id.tv_desc);
        label1 = (TextView) findViewById(R.id.tv_label1);
        label2 = (TextView) findViewById(R.id.tv_label2);
        label3 = (TextView) findViewById(R.id.tv_label3);
        setOnClickListener(this);
    }

    /**
     * Nothing is bound when the module has no sub-category, and module is assigned only in that
     * non-null case.
     */
    @Override
    public void bindItem(@NonNull CenterModule data, int pos)
    {
        SubCenterCategory category = data.getSubCenterCategory();
        if (category != null)
        {
            this.module = data;
            // A recycled card is cleared first, and only the views this category fills are shown.
            description.setVisibility(View.GONE);
            label1.setVisibility(View.GONE);
            label2.setVisibility(View.GONE);
            label3.setVisibility(View.GONE);
            String labelsStr = category.getLabels();
            if (!TextUtils.isEmpty(labelsStr))
            {
                try
                {
                    // The labels string must be a JSON array of objects, and each object's "name"
                    // is shown. A missing name shows as "". If parsing fails, the exception is
                    // thrown before the title or any label is set.
                    JSONArray labels = new JSONArray(labelsStr);
                    JSONObject label;
                    title.setVisibility(View.GONE);
                    // With fewer than three labels, the description is shown as well.
                    if (labels.length() < 3)
                    {
                        description.setText(category.getDesc());
                        description.setVisibility(View.VISIBLE);
                    }

                    // The cases fall through on purpose: 3 labels fill label3, label2 and label1,
                    // and 2 labels fill label2 and label1. More than 3 labels show none of them.
                    // Only the filled label views are made visible.
                    switch (labels.length())
                    {
                    case 3:
                        label = labels.getJSONObject(2);
                        label3.setText(label.optString("name"));
                        label3.setVisibility(View.VISIBLE);
                    case 2:
                        label = labels.getJSONObject(1);
                        label2.setText(label.optString("name"));
                        label2.setVisibility(View.VISIBLE);
                    case 1:
                        label = labels.getJSONObject(0);
                        label1.setText(label.optString("name"));
                        label1.setVisibility(View.VISIBLE);
                    default:
                        break;
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // With no labels, the category's display title is shown instead.
                title.setText(category.getDisplayTitle());
                title.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Tapping anywhere on the card forwards the module's sub-category.
     */
    @Override
    public void onClick(View arg0)
    {
        if (itemClickListener != null && module != null)
        {
            itemClickListener.onItemChanged(module.getSubCenterCategory());
        }
    }

}
