/*
 * Models one "bookreview" node: it records its "content" child and its "link" child, which becomes
 * a Link, and it keeps a reference back to the BookReviews that created it.
 */
package com.netease.pris.atom.book;

import com.netease.xml.AtomElement;
import com.netease.pris.atom.Link;

public class BookReview extends AtomElement{
	final BookReviews bookReviews;
	AtomElement content;
	Link link;

	public BookReview(BookReviews bookReviews){
		super("bookreview");
		this.bookReviews = bookReviews;
	}

	@Override
	public AtomElement createChild(String name, String value) {
		// Tag names are compared exactly here, without lowercasing, so "Content" or "LINK" stay
		// plain children that no field refers to.
		AtomElement node = new AtomElement(name, value);
        if (name != null) {
        	if(name.equals("content")){
        		this.content = node;
        	}else if(name.equals("link")){
        		// The Link replaces the plain node and its value argument is not passed on; a
        		// second "link" tag replaces the first in this field.
        		node = this.link = new Link();
        	}
        }
		// Each node is added as a child whether or not a field refers to it.
		return super.addChild(node);
	}
}
