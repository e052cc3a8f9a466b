/*
 * Cached per-row state in CategoryAdapter: the category URL and its nested book adapter.
 */
package com.netease.pris.mall.view.adapter;

public class CategoryItemState {
    
    public String categoryId;
    
    public CategoryBookAdapter adapter;
}
