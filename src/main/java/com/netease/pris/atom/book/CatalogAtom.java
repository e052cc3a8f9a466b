/*
 * Collects the "c" children of a "catalog" node: createChild wraps each one in a CatalogItem that
 * points back to this catalog and adds it to items, in the order parsed.
 */
package com.netease.pris.atom.book;

import com.netease.xml.AtomElement;

import java.util.LinkedList;

public class CatalogAtom extends AtomElement {
	LinkedList<CatalogItem> items;

	public CatalogAtom() {
		super("catalog");
	}

	@Override
	public AtomElement createChild(String name, String value) {
		AtomElement node = new AtomElement(name, value);
		if (name != null) {
			// Only the exact tag "c" becomes a CatalogItem; any other tag is added as a plain
			// child.
			if (name.equals("c")) {
				CatalogItem catalogItem = new CatalogItem(this);
				node = catalogItem;
				this.addItem(catalogItem);
			}
		}
		return super.addChild(node);
	}

	@Override
	public void release() {
		// The list is cleared before being dropped, then the base release runs.
		if (this.items != null) {
			this.items.clear();
			this.items = null;
		}
		super.release();
	}

	/**
	 * Built on the first item, so items stays null for an empty catalog.
	 */
	private void addItem(CatalogItem item){
		if(this.items == null){
			this.items = new LinkedList<CatalogItem>();
		}
		this.items.add(item);
	}
}
