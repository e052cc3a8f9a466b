/*
 * Turns a list of share-option indices into list cells: getView reads the caller's index at each
 * position and uses it to pick an icon, a label string, a view id and a tag value from three
 * parallel arrays. Each cell's child views are cached in a ShareItemHolder kept in the view's
 * plain tag, so recycled cells skip the lookups. setStyle must be called before cells are first
 * inflated, because the background and text color are applied only at inflation.
 */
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

    /**
     * iconResIds, textResIds and shareIds are parallel arrays of 24 entries each, indexed by the
     * values in items, so valid item values run from 0 to 23.
     */
    private int[] iconResIds = new int[] {
            R.drawable.rss_share_icon_weixinquan, R.drawable.rss_share_icon_weixin, R.drawable.rss_share_icon_yixin,
            R.drawable.rss_share_icon_yixinquan, R.drawable.rss_share_icon_sina, R.drawable.rss_share_icon_sixin,
            R.drawable.rss_share_icon_qq, R.drawable.rss_share_icon_kongjian, R.drawable.rss_share_icon_yueduquan,
            R.drawable.rss_share_icon_message, R.drawable.rss_share_icon_tengxun, R.drawable.rss_share_icon_yixinmark,
            R.drawable.rss_share_icon_email, R.drawable.rss_share_icon_yingxiangbiji,
            R.drawable.rss_share_icon_yingxiangbiji, R.drawable.rss_share_icon_link, R.drawable.zixun_share_icon_wangyi,
            R.drawable.zixun_share_icon_renren, R.drawable.zixun_share_icon_kaixin, R.drawable.zixun_share_icon_soho,
            R.drawable.zixun_share_icon_douban, R.drawable.rss_share_icon_more, R.drawable.rss_share_icon_youdao,
            R.drawable.rss_share_icon_alipay
    };

    private int[] textResIds = new int[] {
            R.string.share_item_weixin_timeline, R.string.weibo_type_weixin_name_text, R.string.share_item_yixin,
            R.string.share_item_yixin_timeline, R.string.weibo_type_sina_name_text, R.string.share_item_friend_message,
            R.string.share_item_qq, R.string.share_item_qzone, R.string.share_item_friend_feed,
            R.string.share_item_sms, R.string.weibo_type_tencent_name_text, R.string.share_item_yixin_favorite,
            R.string.share_item_email, R.string.share_item_evernote, R.string.share_item_evernote_world,
            R.string.share_item_copy_link, R.string.weibo_type_netease_name_text, R.string.weibo_type_renren_name_text,
            R.string.weibo_type_kaixin_name_text, R.string.weibo_type_sohu_name_text,
            R.string.weibo_type_douban_name_text, R.string.share_item_more, R.string.youdao_note_name_text,
            R.string.share_item_alipay
    };

    /**
     * Each entry becomes the id of the cell for that option in getView.
     */
    private int[] shareIds = new int[] {
            1862270976, 1862270977, 1862270978, 1862270979, 1862270980, 1862270981, 1862270982, 1862270983,
            1862270984, 1862270985, 1862270986, 1862270987, 1862270988, 1862270989, 1862270990, 1862270991,
            1862270992, 1862270993, 1862270994, 1862270995, 1862270996, 1862270997, 1862270998, 1862270999
    }; 
    
    LinkedList<Integer> items = new LinkedList<Integer>();
    
    /**
     * -1 means no style is set, and only positive resource ids are applied.
     */
    int backgroundRes = -1;
    int textColorRes = -1;
    
    private Context context;

    public ShareItemAdapter(Context context, LinkedList<Integer> items) {
        this.context = context;
        // The caller's list is kept, not copied, so later changes to it change getCount and the
        // cells that are built.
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
        // Style is applied only on inflation, so a recycled view keeps whatever style was in force
        // when it was first created.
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
        // Only the position is range-checked; an item value outside 0 to 23 makes the array
        // lookups below throw.
        if (position >= 0 && position < items.size()) {
            // For example, with items [4, 0], position 1 reads index 0 and takes the first entry
            // of each array for its icon, label and view id.
            holder.icon.setImageResource(iconResIds[items.get(position)]);
            holder.label.setText(textResIds[items.get(position)]);
            convertView.setId(shareIds[items.get(position)]);
            // Stores the option index under a keyed tag, apart from the plain tag that holds the
            // holder.
            convertView.setTag(0x7f000000, items.get(position));
        }

        return convertView;
    }
    
    /**
     * Affects only cells inflated after this call, not ones already created.
     */
    public void setStyle(int backgroundRes, int textColorRes) {
        this.backgroundRes = backgroundRes;
        this.textColorRes = textColorRes;
    }
}
