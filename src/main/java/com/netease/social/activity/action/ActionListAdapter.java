/*
 * Lists the action entries of the inherited data source, one row per entry. The row count and
 * getItem both read dataSource.getActionList(), and each row is built by the inherited
 * createActionView with the position passed as both index arguments.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.social.data.AppActionInfo;

import java.util.List;

public class ActionListAdapter extends SocialActionAdapter {

    public ActionListAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createActionView(position, position, convertView, parent);
    }

    @Override
    public int getCount() {
        // A null source or a null list yields zero rows. getItem returns null in those cases and
        // for positions outside 0 to size minus one.
        if (dataSource != null) {
            List<AppActionInfo> myActions = dataSource.getActionList();
            if (myActions != null) {
                return myActions.size();
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (dataSource != null) {
            List<AppActionInfo> myActions = dataSource.getActionList();
            if (myActions != null && (position >= 0) && (position < myActions.size())) {
                return myActions.get(position);
            }
        }
        return null;
    }
}
