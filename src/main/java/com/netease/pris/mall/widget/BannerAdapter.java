/*
 * Adapts a list of AtomEntry banners to pages for BannerView. Entries are grouped into pages of
 * itemsPerPage, and getCount reports the number of pages. getView binds the first entry of a page
 * into a recycled image view with a promotion badge. setData swaps the list, notifies observers
 * only when the list reference changes, and reports a count to the banner's statListener.
 */
package com.netease.pris.mall.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.AtomEntry;
import com.netease.service.task.ServiceFacade;

import java.util.LinkedList;
import java.util.List;

public class BannerAdapter extends BaseAdapter
{
    private List<AtomEntry> items;
    final BannerView banner;
    /**
     * Entries per page; getCount and getPageItems divide the list by it.
     */
    private int itemsPerPage = 1;

    /**
     * Passed as the last argument of setProperty on every bound image.
     */
    private int imageSize = ServiceFacade.getPendingTaskCount();

    public BannerAdapter(BannerView banner)
    {
        super();
        this.banner = banner;
        this.itemsPerPage = 1;
    }

    /**
     * The list comparison is by reference, so passing the same list again after changing it does
     * not call notifyDataSetChanged.
     */
    final void setData(LinkedList<AtomEntry> src, int itemsPerPage)
    {
        if (this.itemsPerPage != itemsPerPage)
        {
            this.itemsPerPage = itemsPerPage;
        }
        if (items != src)
        {
            items = src;
            notifyDataSetChanged();

        }
        if (banner.statListener != null)
        {
            if (items == null)
            {
                banner.statListener.onPageCount(0);
            }
            else
            {
                // This is items.size(), which equals getCount() only when itemsPerPage is 1.
                banner.statListener.onPageCount(items.size());
            }
        }
    }

    @Override
    public int getCount()
    {
        if(items != null){
            int count = items.size();
            // Ceiling division: 7 items at 3 per page give 2 + 1 = 3 pages, while 6 items give
            // exactly 2.
            return count / itemsPerPage + (count % itemsPerPage > 0 ? 1 : 0);
        }
        return 0;

    }

    /**
     * Returns entries from page*itemsPerPage up to one page later, clipped to the list end. Page 2
     * of 7 items at 3 per page yields only index 6. A page past the end yields an empty list, and
     * null items yield null.
     */
    public List<AtomEntry> getPageItems(int page)
    {
        if (items == null)
            return null;
        List<AtomEntry> part = new LinkedList<AtomEntry>();
        int offset = page * itemsPerPage;
        for (int i = offset; i < items.size() && i < offset + itemsPerPage; i++)
        {
            part.add(items.get(i));
        }
        return part;
    }

    @Override
    public Object getItem(int position)
    {
        return getPageItems(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // New views get a ViewHolder in their tag, and recycled views reuse it.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(banner.getContext());
            convertView = inflater.inflate(R.layout.discover_fragment_banner_item_layout, parent, false);
            ViewHolder holder = new ViewHolder(this);
            UrlImageView image = (UrlImageView) convertView.findViewById(R.id.item_image);
            holder.image = image;
            holder.badge = convertView.findViewById(R.id.tuiguang);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder)convertView.getTag();
        List<AtomEntry> items = getPageItems(position);
        // Only the first entry of the page is shown, even when itemsPerPage is above 1.
        AtomEntry item = items.get(0);
        // Set before the URL, so a recycled view starts from the default drawable rather than the
        // previous page's image.
        holder.image.setImageResource(R.drawable.faxian_advertise_default_icon);
        holder.image.setProperty(2, -1, -1, 2, imageSize);
        holder.image.setIconUrl(getCoverUrl(item));
        holder.item = item;
        holder.position = position;
        // The badge shows only for entries that carry an ad item. It is set to GONE otherwise, so
        // a recycled view does not keep it.
        if (item.hasAdItem())
        {
        	holder.badge.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.badge.setVisibility(View.GONE);
        }
        return convertView;
    }

    private String getCoverUrl(AtomEntry item)
    {
        // Landscape (orientation 2) picks the horizontal cover.
        return banner.orientation == 2 ? item.getCoverUrlHorizontal(-1, banner.bannerHeight) : item.getCoverUrl(-1, banner.bannerHeight);
    }

}
