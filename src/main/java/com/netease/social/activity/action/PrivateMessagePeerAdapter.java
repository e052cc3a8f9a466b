/*
 * Lists private message conversation partners, each row a PrivateMessageItemView filled from one
 * PrivateMessageUser at that position.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.social.data.PrivateMessageUser;
import com.netease.social.widget.PrivateMessageItemView;

import java.util.Vector;

public class PrivateMessagePeerAdapter extends BaseAdapter {

    Vector<PrivateMessageUser> messageUsers;
    
    private Context context;
    
    public PrivateMessagePeerAdapter(Context context) {
        this.context = context;
    }
    
    public void setMessageUsers(Vector<PrivateMessageUser> users) {
        // Keeps the caller's vector by reference without notifying; the list redraws only after
        // notifyDataSetChanged.
        this.messageUsers = users;
    }

    @Override
    public int getCount() {
        return messageUsers == null ? 0 : messageUsers.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed: getItem returns null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivateMessageUser user = messageUsers.get(position);
        PrivateMessageItemView view;
        // A recycled view is cast and reused, which holds because this adapter only ever creates
        // PrivateMessageItemView rows.
        if (convertView != null) {
            view = (PrivateMessageItemView)convertView;
        } else {
            view = new PrivateMessageItemView(context);
        }
        view.setPrivateMessageUser(user);
        return view;
    }
}
