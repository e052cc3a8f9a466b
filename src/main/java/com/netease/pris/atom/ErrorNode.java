/*
 * Parses an "error" element, keeping references to its id, reason and desc children so callers can
 * read a numeric reason code and the description text. Every child, known or not, is appended to
 * the tree, and a repeated name replaces the earlier reference.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class ErrorNode extends AtomElement
{
    AtomElement idNode;
    AtomElement reasonNode;
    AtomElement descNode;
    
    public ErrorNode()
    {
        super("error");
    }

    /* (non-Javadoc)
     * @see com.netease.xml.AtomElement#createChild(java.lang.String, java.lang.String)
     */
    @Override
    public AtomElement createChild(String node, String attr)
    {
        AtomElement element = new AtomElement(node, attr);
        
        if ( node!= null )
        {
            if ( node.equals("id") )
            {
                idNode = element;
            } else if ( node.equals("reason"))
            {
                reasonNode = element;
            } else if (node.equals("desc"))
            {
                descNode = element;
            }
        }
        return appendChild(element);
    }
    
    public boolean hasReason()
    {
        return reasonNode != null;
    }
    
    public int getReasonCode()
    {
        // Gives 0 when no reason child was seen; otherwise getIntValue is called with 0 as its
        // argument.
        return hasReason() ? reasonNode.getIntValue(0) : 0;
    }
    
    public boolean hasDesc()
    {
        return descNode != null;
    }
    
    public String getDesc()
    {
        // null when no desc child was seen.
        return hasDesc() ? descNode.getText() : null;
    }
}
