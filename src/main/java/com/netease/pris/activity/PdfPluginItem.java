/*
 * Supplies the plugin-list row for the "pdf" plugin as an anonymous PluginItem. Its text and icon
 * come from the owning PluginManagerActivity, and install opens PlugDownloadActivity for "pdf".
 * Status is queried from PluginManager on every call, so the row always shows the current plugin
 * state when the list redraws.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.netease.juvpris.R;
import com.netease.pris.book.manager.PluginManager;

class PdfPluginItem extends PluginItemBase {

    PdfPluginItem(PluginManagerActivity activity) {
        super(activity);
    }

    public PluginItem createItem() {
        return new PluginItem() {
            public String getStatusText() {
                String statusText = null;
                int type = PluginManager.getInstance().getPluginType("pdf");
                // Type 0 shows the installed string. Types 1 and 2 share the update-available
                // string. Any other value shows not installed.
                switch (type) {
                    case 0:
                        statusText = PdfPluginItem.this.activity.getString(R.string.stat_string_installed);
                        break;
                    case 1:
                    case 2:
                        statusText = PdfPluginItem.this.activity.getString(R.string.stat_string_haveupdate);
                        break;
                    default:
                        statusText = PdfPluginItem.this.activity.getString(R.string.stat_string_noinstall);
                        break;
                }
                return statusText;
            }

            public String getDescription() {
                return PdfPluginItem.this.activity.getString(R.string.plugin_manager_pdf_desc);
            }

            public Drawable getIcon() {
                return PdfPluginItem.this.activity.getResources().getDrawable(R.drawable.set_icon_pdf);
            }

            // The passed context is not used; the owning activity is the launch source.
            public void install(Context context) {
                PlugDownloadActivity.start(PdfPluginItem.this.activity, null, null, null, null, "pdf", true);
            }
        };
    }
}
