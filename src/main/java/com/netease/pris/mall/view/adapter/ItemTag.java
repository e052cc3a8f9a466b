/*
 * Tag set on list views to identify an item. Equality uses only itemId, so tags with the same id
 * match whatever their position or index.
 */
package com.netease.pris.mall.view.adapter;

public class ItemTag {
   
    public int cursorPosition;
    
    public int itemIndex;
    
    public int subIndex;
    
    public String itemId;
    
    public boolean selected;

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof ItemTag && ((ItemTag)o).itemId.equals(this.itemId);
    }
}
