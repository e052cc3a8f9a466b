/*
 * List click listener set in initPluginList; it calls install on the PluginItem at the clicked
 * position, so list positions must match the order of the plugins list.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.AdapterView;

class PluginManagerActivity$1 implements AdapterView.OnItemClickListener
{
    final PluginManagerActivity outerActivity;
    
    PluginManagerActivity$1(PluginManagerActivity activity)
    {
        outerActivity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Skipped when plugins is null; a position past the list's end would make get throw.
        if (outerActivity.plugins != null)
        {
            outerActivity.plugins.get(position).install(outerActivity);
        }
    }
}
