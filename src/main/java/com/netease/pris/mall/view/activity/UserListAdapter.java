/*
 * Binds JSON user records to rows showing an avatar, name, description and book count. getView
 * inflates a row once, caches its subviews in a UserItemHolder tag and rebinds them on reuse. The
 * avatar load is posted so it runs after the view is measured. The description is laid out with
 * StaticLayout against the screen width minus twice the module padding, and only text longer than
 * three lines gets an expand/collapse button whose state is a Boolean tag on that button. setItems
 * replaces the list and addItems appends to it in place.
 */
package com.netease.pris.mall.view.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.image.DeviceUtils;

import java.util.List;

import org.json.JSONObject;

public class UserListAdapter extends BaseAdapter {

    private final Context context;
    
    /**
     * Supplies resources and the skin manager context for the row text and button icons.
     */
    final MallUserListActivity activity;

    private java.util.List<JSONObject> m_Datas ;

    public UserListAdapter(MallUserListActivity context, Context baseContext) {
        this.activity = context;
        this.context = baseContext;
    }

    @Override
    public int getCount() {
        return (null != m_Datas) ? m_Datas.size() : 0;
    }

    public JSONObject getUser(int index) {
        // An index outside 0..size-1 yields null.
        return (index >= 0 && index < m_Datas.size() && null != m_Datas) ? m_Datas.get(index) : null;
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        
        View view = contentView;
        
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.bookstore_user_list_item, null);
            UserItemHolder uih = new UserItemHolder();
            uih.cover = (UrlImageView)view.findViewById(R.id.avatar);
            uih.name = (TextView)view.findViewById(R.id.name);
            uih.bookCount = (TextView)view.findViewById(R.id.book_count);
            uih.detail = (TextView) view.findViewById(R.id.detail);
            uih.expandButton = (TextView)view.findViewById(R.id.expand_collapse);
            view.setTag(uih);
        }
        
        final UserItemHolder uih = (UserItemHolder)view.getTag();
        final JSONObject item = getUser(position);
        
        // optString returns an empty string for a missing key, so an absent cover skips the image
        // load.
        final String coverUrl = item.optString("cover");        
        // the avatar is sized only after layout, so load it once measured
        uih.cover.post(new Runnable() {                

                @Override
                public void run() {
                    if (!TextUtils.isEmpty(coverUrl)) {
                        uih.cover.setProperty(1,uih.cover.getMeasuredWidth(), uih.cover.getMeasuredHeight(), 2,-1);
                        uih.cover.setIconUrl(coverUrl);
                    }
                }
            });
        
        String name = item.optString("name");
        if (!TextUtils.isEmpty(name)) {
            uih.name.setText(name);
        }
        
        String userDesc = item.optString("userDesc");
        if (!TextUtils.isEmpty(userDesc)) {
            uih.detail.setText(userDesc);
            int width = DeviceUtils.getScreenSize(context)[0];
            // Width example: a 1080-pixel screen with 24-pixel module padding lays the text out
            // 1080 - 48 = 1032 pixels wide, with no extra line spacing.
            StaticLayout sl = new StaticLayout(userDesc, uih.detail.getPaint(), width - ((int)activity.getResources().getDimension(R.dimen.bookstore_module_padding) * 2), Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            int lineCount = sl.getLineCount();
            // Four or more measured lines show the toggle; each bind resets its tag to false,
            // meaning collapsed.
            if (lineCount > 3) {
                uih.expandButton.setVisibility(View.VISIBLE);
                uih.expandButton.setTag(Boolean.valueOf(false));
                uih.expandButton.setOnClickListener(new View.OnClickListener() {
                 
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.expand_collapse: {
                                // A true tag means expanded: a click collapses the text to 3 lines
                                // with the down icon, and otherwise expands it to 100 lines with
                                // the up icon.
                                boolean out = ((Boolean)v.getTag()).booleanValue();
                                if (out) {
                                    v.setTag(Boolean.valueOf(false));
                                    uih.detail.setMaxLines(3);
                                    TextView expandButton = (TextView)v;
                                    expandButton.setText(R.string.book_topic_head_explore);
                                    Drawable drawable = SkinManager.getInstance(activity).getSkinDrawable(R.drawable.more_adown);
                                    expandButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                                }
                                else {
                                    v.setTag(Boolean.valueOf(true));
                                    uih.detail.setMaxLines(100);
                                    TextView expandButton = (TextView)v;
                                    expandButton.setText(R.string.book_topic_head_collect);
                                    Drawable drawable = SkinManager.getInstance(activity).getSkinDrawable(R.drawable.more_upturn);
                                    expandButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                                }
                            }
                            break;
                        }
                    }
                    
                    
                });
            }
            else {
                uih.expandButton.setVisibility(View.GONE);
            }
        }
        else {
            // Clearing the text keeps a reused row from showing the previous user's description.
            uih.detail.setText("");
            uih.expandButton.setVisibility(View.GONE);
        }
        
        
        
        // optInt gives 0 for a missing key, so the count view is hidden.
        int bookCount = item.optInt("bookCount");
        if (bookCount > 0) {
            uih.bookCount.setVisibility(View.VISIBLE);
            String text = activity.getResources().getString(R.string.bookstore_user_list_book_count, bookCount);
            uih.bookCount.setText(text);
        }
        else {
            uih.bookCount.setVisibility(View.GONE);
        }
        
        return view;
    }

   

    /**
     * Stores the caller's list by reference; addItems later appends to this same list.
     */
    public void setItems(List<JSONObject> items) {
        m_Datas = items;
    }
    
    public void addItems(List<JSONObject> items) {
        // Requires setItems to have been called earlier with a list that can grow, because the
        // items are appended to it in place.
        m_Datas.addAll(items);
    }
}
