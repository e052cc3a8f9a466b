/*
 * Adapts a Vector of HotInfo into rows, one HotItemView per entry. setHotInfos only swaps the
 * reference, so the caller has to call notifyDataSetChanged itself. getItem always returns null
 * and getItemId always returns 0.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.font.FontLoader;
import com.netease.pris.font.FontManager;
import com.netease.pris.social.data.HotInfo;
import com.netease.social.widget.HotItemView;

import java.util.Vector;

public class HotInfoAdapter extends BaseAdapter {
    
    Context context;
    
    Vector<HotInfo> hotInfos;

    private int itemStyle;
    
    private String statisticSource;
    
    public HotInfoAdapter(Context context,int itemStyle) {
        this.context = context;
        this.itemStyle=itemStyle;
    }
    
    public void setHotInfos(Vector<HotInfo> hotInfos) {
        this.hotInfos = hotInfos;
    }
    
    public void setStatisticSource(String source){
        // The source gets a fixed prefix and is handed to every row on bind; if it was never set,
        // null is handed over.
        statisticSource = "SNSSquare-" + source;
    }
    
    public int getCount() {
        return hotInfos == null ? 0 : hotInfos.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HotItemView view = null;
        if (convertView != null) {
            // A reused row gets the current typeface applied again before rebinding. New rows are
            // created with the item style passed to the constructor.
            FontLoader.applyTypeface(convertView, FontManager.getInstance().getTypeface());
            view = (HotItemView)convertView;
        }
        else{
            view = new HotItemView(context,itemStyle);
        }
        view.bind(hotInfos.get(position),position);
        view.setStatisticInterface(statisticSource);
        return view;
    }

}
