/*
 * Collects the "bookreview" children of a "pris:bookreviews" node: createChild makes a BookReview
 * for each one, gives it a reference back to this list and keeps it in reviews in document order.
 */
package com.netease.pris.atom.book;

import com.netease.xml.AtomElement;

import java.util.LinkedList;

public class BookReviews extends AtomElement{
	LinkedList<BookReview> reviews;

	public BookReviews(){
		super("pris:bookreviews");
	}

	@Override
	public AtomElement createChild(String name, String value) {
		AtomElement node = new AtomElement(name, value);
		if(name != null){
			// Only the exact lowercase "bookreview" becomes a BookReview; any other tag is added
			// as a plain child.
			if(name.equals("bookreview")){
				BookReview bookReview = new BookReview(this);
				node = bookReview;
				this.addReview(bookReview);
			}
		}
		return super.addChild(node);
	}

	@Override
	public void release() {
		if(this.reviews != null){
			this.reviews.clear();
			this.reviews = null;
		}
		super.release();
	}

	/**
	 * The list is created on the first review, so it stays null when there are none.
	 */
	private void addReview(BookReview review){
		if(this.reviews == null){
			this.reviews = new LinkedList<BookReview>();
		}
		this.reviews.add(review);
	}
}
