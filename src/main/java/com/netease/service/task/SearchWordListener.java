/*
 * Serves as the XML node filter for AssociateSearchHintRequest: each parsed element becomes a
 * plain AtomElement, and each element named w that is a direct child of the root becomes a
 * SearchWord. That SearchWord uses the owning SearchHintRequest's category and is appended to the
 * shared results list.
 */
package com.netease.service.task;

import com.netease.xml.AtomElement;
import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.protocol.XmlNodeFilter;

import java.util.LinkedList;

/**
 * Collects SearchWords during parsing. Every start or end hook returns false, so no node is
 * filtered.
 */
class SearchWordListener implements XmlNodeFilter {
	final AssociateSearchHintRequest owner;
	/**
	 * The same list the delivery later sets as its data, so words keep document order.
	 */
	final LinkedList<SearchWord> results;
	SearchWordListener(AssociateSearchHintRequest task, LinkedList<SearchWord> words) {
		owner = task;
		results = words;
	}

	@Override
	public AtomElement createChild(AtomElement parent, String name, int depth) {
		return new AtomElement(name);
	}
	
	@Override
	public boolean onRootStart(AtomElement node) {
		return false;
	}

	@Override
	public boolean onChildStart(AtomElement parent, AtomElement node, int depth) {
		return false;
	}

	@Override
	public boolean onChildEnd(AtomElement parent, AtomElement node, int depth) {
		
		if(depth == 1) {	//根节点的子节点
			if ("w".equals(node.getName())) {
				// The category is reached through the delivery's owner, the SearchHintRequest.
				results.add(new SearchWord(node, owner.owner.category));
			}
		}
		
		return false;
	}

	@Override
	public boolean onRootEnd(AtomElement node) {
		return false;
	}

}
