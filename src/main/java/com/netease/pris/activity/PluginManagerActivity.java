/*
 * Screen that lists the app's plugins. onCreate finds the ListView, and initPluginList fills
 * plugins with a pdf item, then a cmcc item built by PdfPluginItem and CmccPluginItem. The list is
 * package-private, so PluginManagerActivity$1 can turn a clicked position into an item and call
 * install on it. onResume asks the adapter to redraw its rows when the screen comes back.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;

import java.util.ArrayList;
import java.util.List;

public class PluginManagerActivity extends BaseActivity
{


    private final String tagPdf = "tag_pdf";
    private final String tagMail = "tag_mail";
    private final String tagCmcc = "tag_cmcc";
    List<PluginItem> plugins = new ArrayList<PluginItem>();
    private PluginAdapter adapter;
    private ListView pluginList;

    public static void start(Context context)
    {
        Intent intent = new Intent(context, PluginManagerActivity.class);
        context.startActivity(intent);
    }
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        setContentView(R.layout.plgin_manager_layout);
        setTitle(R.string.plugin_manager_title);
        pluginList = (ListView) findViewById(R.id.plgin_list);
        initPluginList();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // adapter is null until initPluginList has run; onCreate calls it before any resume.
        if (adapter != null)
        {
         adapter.notifyDataSetChanged();
        }
        
    }

    

    private void initPluginList()
    {
        pluginList.setDivider(null);
        pluginList.setDividerHeight(0);
        // Attached before the adapter is set, so clicks always go through PluginManagerActivity$1.
        pluginList.setOnItemClickListener(new PluginManagerActivity$1(this));
        
        // Cleared first, so a repeated call builds the list again instead of adding duplicate
        // items.
        plugins.clear();
        plugins.add(new PdfPluginItem(this).createItem());
        plugins.add(new CmccPluginItem(this).createItem());
        // The adapter receives the activity twice, as context and as owner of plugins.
        adapter = new PluginAdapter(this, this);
        pluginList.setAdapter(adapter);
    }
}
