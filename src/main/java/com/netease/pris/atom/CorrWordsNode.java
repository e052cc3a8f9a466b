/*
 * Collects the "w" children of a "corrwords" element so their text can be read back as a list of
 * strings. createChild records each w element, sets any non-null attr as its text, and appends
 * every child to the tree; getWordList copies the text of the recorded words in creation order.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

import java.util.LinkedList;

public class CorrWordsNode extends AtomElement
{

    LinkedList<AtomElement> words;
    
    public CorrWordsNode()
    {
        super("corrwords");
    }

    /* (non-Javadoc)
     * @see com.netease.xml.AtomElement#createChild(java.lang.String, java.lang.String)
     */
    @Override
    public AtomElement createChild(String node, String attr)
    {
    	 AtomElement element = new AtomElement(node, attr);

    	 if ( node != null && node.equals("w")) addWord(element);
    	 if (attr != null)
    		 element.setText(attr);
    	 return appendChild(element);
    }
    
    private void addWord(AtomElement element)
    {
    	if ( words == null ) words = new LinkedList<AtomElement>();
    	words.add(element);
    }

    public LinkedList<String> getWordList()
    {
    	// Returns null, not an empty list, when no w child was ever created.
    	LinkedList<String> wordsList = null;
    	if (words != null && words.size() > 0)
    	{
    		wordsList = new LinkedList<String>();
    		for ( AtomElement word : words )
    			wordsList.add(word.getText());
    	}
    	return wordsList;
    }
}
