/*
 * Builds a "category" element whose "c" children become CategoryChildNode objects. Each of these
 * is appended to the element tree and also tracked in a lazily created list, while other child
 * names stay plain AtomElement objects. clear() drops that list before the base class clears the
 * rest, so a cleared node tracks no children.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

import java.util.LinkedList;

public class CategoryNode extends AtomElement
{
    LinkedList<CategoryChildNode> children;

    public CategoryNode()
    {
        super("category");
    }

    /* (non-Javadoc)
     * @see com.netease.xml.AtomElement#createChild(java.lang.String, java.lang.String)
     */
    @Override
    public AtomElement createChild(String node, String attr)
    {
        AtomElement element = new AtomElement(node, attr);
        // The name is null-checked before equals, so a null name yields a plain element. For "c"
        // the attr value is not passed on to the replacement child.
        if (node != null && node.equals("c"))
        {
            CategoryChildNode child = new CategoryChildNode(this);
            element = child;
            addChild(child);
        }

        return appendChild(element);
    }

    /* (non-Javadoc)
     * @see com.netease.xml.AtomElement#clear()
     */
    @Override
    public void clear()
    {
        if (children != null)
        {
            children.clear();
            children = null;
        }

        super.clear();
    }

    private void addChild(CategoryChildNode child)
    {
        if (children == null) children = new LinkedList<CategoryChildNode>();
        children.add(child);
    }
}
