/*
 * Supplies the plugin-list row for the "cmcc" plugin as an anonymous PluginItem. Its text and icon
 * come from the owning PluginManagerActivity, and install opens PlugDownloadActivity for "cmcc".
 * Status is read from PluginManager on every call, so each redraw of the list shows the plugin's
 * current state.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.netease.juvpris.R;
import com.netease.pris.book.manager.PluginManager;

class CmccPluginItem extends PluginItemBase {

    CmccPluginItem(PluginManagerActivity activity) {
        super(activity);
    }

    public PluginItem createItem() {
        return new PluginItem() {
            public String getStatusText() {
                String statusText = null;
                int type = PluginManager.getInstance().getPluginType("cmcc");
                // Type 0 shows the installed string. Types 1 and 2 share the update-available
                // string. Any other value shows not installed.
                switch (type) {
                    case 0:
                        statusText = CmccPluginItem.this.activity.getString(R.string.stat_string_installed);
                        break;
                    case 1:
                    case 2:
                        statusText = CmccPluginItem.this.activity.getString(R.string.stat_string_haveupdate);
                        break;
                    default:
                        statusText = CmccPluginItem.this.activity.getString(R.string.stat_string_noinstall);
                        break;
                }
                return statusText;
            }

            public String getDescription() {
                return CmccPluginItem.this.activity.getString(R.string.plugin_manager_cmcc_desc);
            }

            public Drawable getIcon() {
                return CmccPluginItem.this.activity.getResources().getDrawable(R.drawable.set_icon_he);
            }

            // The passed context is not used; the owning activity is the launch source, and the
            // final true is passed through to PlugDownloadActivity.start.
            public void install(Context context) {
                PlugDownloadActivity.start(CmccPluginItem.this.activity, null, null, null, null, "cmcc", true);
            }
        };
    }
}
