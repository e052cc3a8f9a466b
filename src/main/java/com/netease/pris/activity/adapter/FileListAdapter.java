/*
 * Shows a list of File entries, each drawn by a reused FileItemView that gets a display kind and,
 * for plain files, an import state. Before the list draws, the caller must supply files through
 * setFiles and both path lists, because getCount and getView read them directly. A file's import
 * state comes from looking up its TocCache hash in the imported list first and the pending list
 * second.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.activity.view.DoImportListener;
import com.netease.pris.activity.view.FileItemView;
import com.netease.pris.book.manager.TocCache;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * 
 * 文件列表适配器
 * 
 */
public class FileListAdapter extends BaseAdapter
{

    private Context context;

    private Vector<File> files;

    private List<String> importedPaths;

    private List<String> pendingPaths;

    private boolean importMode;

    private DoImportListener importListener;

    public FileListAdapter(Context context, boolean importMode)
    {
        this.context = context;
        this.importMode = importMode;
    }

    /**
     * Empties the old vector before dropping it, so another holder of that vector sees it cleared.
     */
    public void setFiles(Vector<File> files)
    {
        if (this.files != null)
        {
            this.files.clear();
            this.files = null;
        }
        this.files = files;
    }

    public void setImportedPaths(List<String> paths)
    {
        importedPaths = paths;
    }

    public void setPendingPaths(List<String> paths)
    {
        pendingPaths = paths;
    }

    public void setImportListener(DoImportListener importListener)
    {
        this.importListener = importListener;
    }

    @Override
    public int getCount()
    {
        return files.size();
    }

    @Override
    public Object getItem(int position)
    {
        return files.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        FileItemView itemView;
        if (view == null)
        {
            itemView = new FileItemView(context);
            // The listener is attached only when the view is created, so a listener set later
            // through setImportListener does not reach rows that already exist.
            itemView.setOnDoImportListener(importListener);
        }
        else
        {
            itemView = (FileItemView) view;
        }
        File file = files.elementAt(position);

        // Kind codes passed to setData are 2 for every entry in import mode, 3 for the root path,
        // 1 for a file and 0 otherwise.
        if (importMode)
        {
            itemView.setData(2, file);
        }
        else if (file.getPath().equals(File.separator))
        {
            // The root entry returns early and never gets an import state.
            itemView.setData(3, file);
            return itemView;
        }
        else if (file.isFile())
        {
            itemView.setData(1, file);
        }
        else
        {
            itemView.setData(0, file);
        }

        if (file.isFile())
        {
            // Hashes are compared, not raw paths, so both path lists must hold values made by
            // TocCache.fileHash.
            String file_hash = TocCache.fileHash(file.getPath());
            // Imported takes priority over pending, so a hash found in both lists gets state 0;
            // state 1 means it is in neither list.
            if (importedPaths.indexOf(file_hash) > -1)
            {
                itemView.setState(0);
            }
            else if (pendingPaths.indexOf(file_hash) > -1)
            {
                itemView.setState(2);
            }
            else
            {
                itemView.setState(1);
            }
        }
        return itemView;
    }

}
