/*
 * Tree node for a single "c" catalog entry, holding a fixed reference to the CatalogAtom that
 * created it.
 */
package com.netease.pris.atom.book;

import com.netease.xml.AtomElement;

public class CatalogItem extends AtomElement{
	final CatalogAtom catalog;

	public CatalogItem(CatalogAtom catalog) {
		super("c");
		this.catalog = catalog;
	}
}
