/*
 * Keeps a process-wide static list of subscriptions and a static reading flag. setSubscribes
 * replaces the list contents, and getNextSubscribe finds an item by equality and returns the one
 * after it. When there is no next item, getNextSubscribe also clears the flag.
 */
package com.netease.pris.atom.data;

import java.util.ArrayList;
import java.util.List;

public class DataReadBookFatten
{
    /**
     * The list reference is final; only its contents are replaced.
     */
    private static final List<Subscribe> mSubscribes = new ArrayList<Subscribe>();
    private static boolean sIsReadBookFatten = false;
    
    public static void setSubscribes(List<Subscribe> subscribes)
    {
        mSubscribes.clear();
        mSubscribes.addAll(subscribes);
    }
    
    public static Subscribe getSubscribeByIndex(int index)
    {
        // Only the upper bound is checked: an index at or past size gives null, but a negative
        // index reaches get and throws.
        return index < mSubscribes.size() ? mSubscribes.get(index) : null;
    }
    
    
    public static Subscribe getNextSubscribe(Subscribe subscribe)
    {
        int index = subscribeIndexOfData(subscribe);
        Subscribe item = null;
        // With three items, passing the item at index 2, or one not in the list, returns null and
        // clears the flag; passing index 0 returns index 1.
        if (index == -1 || index == mSubscribes.size() -1)
        {
            setIsReadBookFatten(false);
            return null;
        }
        else
        {
            index++;
            item = getSubscribeByIndex(index);
            // The index is below size here, so null comes only from a null element stored in the
            // list.
            if (item == null)
            {
                setIsReadBookFatten(false);
            }
            return item;
        }        
    }
    
    private static int subscribeIndexOfData(Subscribe subscribe)
    {
        // indexOf compares with equals and returns the first match, so with duplicates the search
        // continues after the first copy.
        return mSubscribes.indexOf(subscribe);
    }

    public static void setIsReadBookFatten(boolean isReadBookFatten)
    {
        sIsReadBookFatten = isReadBookFatten;
    }

    public static boolean isReadBookFatten()
    {
        return sIsReadBookFatten;
    }
    
    

}
