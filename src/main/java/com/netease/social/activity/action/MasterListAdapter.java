package com.netease.social.activity.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.BookUploadInfo;

import java.util.List;

/**
 * Shows a given list of actions (the master comments page). The list is kept by reference as the
 * data source's action list, so the owner refills it and calls notifyDataSetChanged.
 */
public class MasterListAdapter extends SocialActionAdapter {

    public MasterListAdapter(Context context) {
        super(context, 1);
        dataSource = new BookUploadInfo(null);
    }

    public void setData(List<AppActionInfo> actions) {
        dataSource.setActionList(actions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createActionView(position, position, convertView, parent);
    }

    @Override
    public int getCount() {
        List<AppActionInfo> actions = dataSource.getActionList();
        return actions == null ? 0 : actions.size();
    }

    @Override
    public Object getItem(int position) {
        List<AppActionInfo> actions = dataSource.getActionList();
        if (actions != null && position >= 0 && position < actions.size()) {
            return actions.get(position);
        }
        return null;
    }
}
