/*
 * Holds a named list of signature strings and answers whether a given signature appears in that
 * list by exact string comparison.
 */
package com.netease.pmassistance.core;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

/**实体类
 *用于保存白名单列表的相关信息
 */
public final class PackageWhitelist{
	public final String name;
    public final List items;

    public PackageWhitelist(String mName,List mItems){
        this.name = mName;
        this.items = mItems;
    }

    /**
     * Returns false for a null or empty signature or a null list. Otherwise it scans items in
     * order and returns true at the first equal element, so items [a, b] matches b on the second
     * pass.
     */
    public final boolean contains(String signature){
    	if(TextUtils.isEmpty(signature)){
            return false;
        }
        else if(items == null){
            return false;
        }
        else{
            Iterator iter = items.iterator();
            String item;
            do{
                if(!iter.hasNext()){
                    return false;
                }
                // Each element is cast to String, so a non-String element throws
                // ClassCastException.
                item = (String)iter.next();
            }while(!signature.equals(item));
            return true;
        }
    }
}
