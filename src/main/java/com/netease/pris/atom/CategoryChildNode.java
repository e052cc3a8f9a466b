/*
 * Models a "c" element that keeps a reference to the CategoryNode that created it.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class CategoryChildNode extends AtomElement
{
    final CategoryNode parent;

    public CategoryChildNode(CategoryNode parent)
    {
        super("c");
        this.parent = parent;
    }

}
