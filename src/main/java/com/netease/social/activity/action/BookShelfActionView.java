/*
 * Shows up to three book covers in fixed slots and opens the public book list for a user when the
 * row is tapped. getView inflates once and must run before bindBooks, which returns early
 * otherwise. Each slot shows either a text cover from the title, for books with a default picture,
 * or the cover image through UrlImageView, with the title below.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.image.ImageLoader;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.social.data.BookInfo;
import com.netease.social.activity.PublicBookListActivity;
import com.netease.social.widget.MultiLineEllipsisTextView;

import java.util.List;

public class BookShelfActionView {
	private final int layoutId = R.layout.social_action_book_shelf;

	private View rootView;
	
	public LinearLayout firstBook;
	public LinearLayout secondBook;
	public LinearLayout thirdBook;
	
	private int width;
	private int height;
	
	Context context;
	
	public BookShelfActionView(Context context) {
		this.context = context;
		rootView = null;
		// The -1 width and height are passed unchanged to each cover's setProperty.
		height = -1;
		width = -1;
	}
	
	public View getView() {
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
			firstBook = (LinearLayout) rootView.findViewById(R.id.book1);
			secondBook = (LinearLayout) rootView.findViewById(R.id.book2);
			thirdBook = (LinearLayout) rootView.findViewById(R.id.book3);
			rootView.setTag(this);
		}
		return rootView;
	}

	/**
	 * One book hides slots two and three, two hide slot three, three or more fill every slot and
	 * ignore the rest; INVISIBLE keeps their space. An empty list changes no slot. The click
	 * listener captures uid and position and is replaced on every call.
	 */
	public void bindBooks(final int position, List<BookInfo> booklist, final String uid) {
		if (rootView == null) {
			return;
		}
		int listsize = booklist.size();
		if (listsize == 1) {
			bindBook(firstBook, booklist.get(0));
			secondBook.setVisibility(View.INVISIBLE);
			thirdBook.setVisibility(View.INVISIBLE);
		} else if (listsize == 2) {
			bindBook(firstBook, booklist.get(0));
			bindBook(secondBook, booklist.get(1));
			thirdBook.setVisibility(View.INVISIBLE);
		} else if (listsize >= 3) {
			bindBook(firstBook, booklist.get(0));
			bindBook(secondBook, booklist.get(1));
			bindBook(thirdBook, booklist.get(2));
		}
		rootView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PublicBookListActivity.launch(context, uid, position);
				
			}
			
		});
				
	}
	private void bindBook(LinearLayout layout, BookInfo bookInfo) {
		layout.setVisibility(View.VISIBLE);
		UrlImageView coverImage = (UrlImageView) layout.findViewById(R.id.book_cover);
		TextView coverName = (TextView) layout.findViewById(R.id.book_name);
		MultiLineEllipsisTextView textCover = (MultiLineEllipsisTextView) layout.findViewById(R.id.book_cover_text);
		if(bookInfo.isDefaultPic()){
			coverImage.setVisibility(View.GONE);
			textCover.setVisibility(View.VISIBLE);
			textCover.setMaxLines(2);
			textCover.setText(bookInfo.getTitle());
		}else{
			String coverUrl = bookInfo.getCoverUrl();
			loadCover(coverUrl,coverImage);
			textCover.setVisibility(View.GONE);
		}
		
		coverName.setText(bookInfo.getTitle());
	}
	private void loadCover(String coverUrl, UrlImageView coverImage) {
		// Clearing the drawable first keeps a recycled slot from showing the previous book's
		// cover; an empty url hides the image.
		coverImage.setImageDrawable(null);
		if (!TextUtils.isEmpty(coverUrl)) {
			coverImage.setVisibility(View.VISIBLE);
			coverImage.setImageNeedBackground(true);
			coverImage.setProperty(ImageLoader.withLocalFlag(2, true), width, height, 1, 0);
			coverImage.setIconUrl(coverUrl);
		} else {
			coverImage.setVisibility(View.GONE);
		}
	}

}
