package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class MblogExtraNode extends AtomElement
{
    /**
     * Each field holds the latest child of that name; both stay null until such a child is parsed.
     */
    FavoriteElement favoriteNode;
    AssessElement assessNode;
    
    public MblogExtraNode()
    {
        super("pris:mblog_extra");
    }

    /* (non-Javadoc)
     * @see com.netease.xml.AtomElement#createChild(java.lang.String, java.lang.String)
     */
    @Override
    public AtomElement createChild(String node, String attr)
    {
        // The plain element is replaced for the two known names, so the attr given here only
        // reaches those replacements through setText below. Every child, whatever its name, is
        // then appended to the tree.
        AtomElement element = new AtomElement(node, attr);
                                
        if ( node != null )
        {
            if ( node.equals("pris:favorite"))
            {
                element = favoriteNode = new FavoriteElement();
            } else if ( node.equals("pris:assess") ) {
                element = assessNode = new AssessElement();
            }
        }
        if ( attr != null )
            element.setText(attr);
       
        return appendChild(element);
    }
}
