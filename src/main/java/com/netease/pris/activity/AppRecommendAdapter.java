/*
 * Binds a list of recommended apps to list rows, each showing an icon, a title, a description and
 * an action label. setApps swaps in a new list and asks the list to redraw. getView reuses row
 * views through a holder kept in the view's tag. The action label reads "open" or "download"
 * depending on whether the activity's prisApp reports the app's package as installed.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.ItemInfo;

import java.util.List;

public class AppRecommendAdapter extends BaseAdapter {
    
    final AppRecommendActivity activity;
    private Context context;
    private List<ItemInfo> apps;
    
    public  AppRecommendAdapter(AppRecommendActivity a, Context context) {
        this.activity = a;
        this.context = context;
    }
    
    public void setApps(List<ItemInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppRecommendViewHolder holder;
        if (convertView == null) {
            // First use of this row view: look up the child views once and keep them in the holder
            // tag, so recycled rows skip findViewById.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.app_recommend_list_item, null, false);
            holder = new AppRecommendViewHolder(this.activity);
            holder.cover = (UrlImageView) convertView.findViewById(R.id.app_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.app_name);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.app_description);
            holder.actionView = (TextView) convertView.findViewById(R.id.right_btn);
            convertView.setTag(holder);
        }
        else {
            holder = (AppRecommendViewHolder)convertView.getTag();
        }
        // getCount is 0 while apps is null, so getView is only reached with a list set and a
        // position below its size.
        ItemInfo itemInfo = apps.get(position);
        loadIcon(itemInfo.getImg(), holder.cover);
        holder.titleView.setText(itemInfo.getTitle());
        holder.subtitleView.setText(itemInfo.getDesc());
        // The item rides on the action view's tag, so its click handler can tell which app the
        // tapped row belongs to.
        holder.actionView.setTag(itemInfo);
        
        // The install check runs on every bind, so the label follows install changes whenever the
        // list redraws.
        if (this.activity.prisApp.isPackageInstalled(itemInfo.getPackageName())) {
            holder.actionView.setText(R.string.grid_item_open);
        } else {
            holder.actionView.setText(R.string.font_download_text);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return this.apps != null ? this.apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.apps != null ? this.apps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }
    
    private void loadIcon(String url, UrlImageView cover) {
        // Clear the old drawable first, so a recycled row does not keep showing the previous app's
        // icon while the new one loads.
        cover.setImageDrawable(null);
        if (!TextUtils.isEmpty(url)) {
            cover.setVisibility(View.VISIBLE);
            cover.setProperty(ImageLoader.withLocalFlag(2, true), -1, -1, 1, 0);
            cover.setIconUrl(url);

        } else {
            // With no URL the icon is hidden entirely rather than left blank.
            cover.setVisibility(View.GONE);
        }
    }

}
