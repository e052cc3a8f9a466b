package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.juvpris.R;

import java.util.LinkedList;

public class ShareItemAdapter extends BaseAdapter {

    private int[] iconResIds = new int[] {
    };

    private int[] textResIds = new int[] {
    };

    private int[] shareIds = new int[] {
            1862270976, 1862270977, 1862270978, 1862270979, 1862270980, 1862270981, 1862270982, 1862270983,
            1862270984, 1862270985, 1862270986, 1862270987, 1862270988, 1862270989, 1862270990, 1862270991,
            1862270992, 1862270993, 1862270994, 1862270995, 1862270996, 1862270997, 1862270998, 1862270999
    }; 
    
    LinkedList<Integer> items = new LinkedList<Integer>();
    
    int backgroundRes = -1;
    int textColorRes = -1;
    
    private Context context;

    public ShareItemAdapter(Context context, LinkedList<Integer> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.article_bar_share_item, null);
            if (backgroundRes > 0) {
                convertView.setBackgroundResource(backgroundRes);
            }
            holder = new ShareItemHolder(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.image);
            holder.label = (TextView) convertView.findViewById(R.id.text);
            if (textColorRes > 0)
                holder.label.setTextColor(context.getResources().getColor(textColorRes));
            convertView.setTag(holder);
        } else {
            holder = (ShareItemHolder) convertView.getTag();
        }
        if (position >= 0 && position < items.size()) {
            holder.icon.setImageResource(iconResIds[items.get(position)]);
            holder.label.setText(textResIds[items.get(position)]);
            convertView.setId(shareIds[items.get(position)]);
            convertView.setTag(0x7f000000, items.get(position));
        }

        return convertView;
    }
    
    public void setStyle(int backgroundRes, int textColorRes) {
        this.backgroundRes = backgroundRes;
        this.textColorRes = textColorRes;
    }
}
