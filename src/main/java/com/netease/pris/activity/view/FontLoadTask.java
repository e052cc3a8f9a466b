/*
 * Runs in the background to find featured fonts that are missing from the device and passes them
 * to the page view. loadFonts runs off the UI thread and filters FontDao's featured list. It hands
 * any missing fonts to BookPageView through access$9100 with code 401. Its Boolean result reaches
 * onFontsLoaded on the UI thread, which does nothing.
 */
package com.netease.pris.activity.view;

import android.os.AsyncTask;

import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.cache.FontDao;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class FontLoadTask extends AsyncTask
{
    final BookPageView pageView;
    
    FontLoadTask(BookPageView bookpageview)
    {
        super();
        pageView = bookpageview;
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return loadFonts((Void[])params);
    }
    
    @Override
    protected void onPostExecute(Object obj)
    {
        onFontsLoaded((Boolean)obj);
    }
    
    protected Boolean loadFonts(Void params[])
    {
        // A font counts as missing when it is not marked downloaded, or when it is marked
        // downloaded but its file no longer exists at getPath; the file check runs only for fonts
        // marked downloaded.
        List list = FontDao.getFeaturedFonts(pageView.context);
        LinkedList linkedlist = new LinkedList();
        Iterator iterator = list.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            PrisFont prisfont = (PrisFont)iterator.next();
            if(!prisfont.isDownloaded() || !(new File(prisfont.getPath())).exists())
                linkedlist.add(prisfont);
        } while(true);
        // With an empty result nothing is sent to the page view.
        if(linkedlist.size() > 0)
            BookPageView.access$9100(pageView, 401, linkedlist, null, null);
        // The result is true whether or not any font was missing.
        return Boolean.valueOf(true);
    }

    protected void onFontsLoaded(Boolean loaded)
    {
    }
}
