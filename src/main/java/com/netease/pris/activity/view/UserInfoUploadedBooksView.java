/*
 * Lays out its children side by side in columns: three equal book columns fill the given width,
 * with a fixed gap between them. onFinishInflate looks up the book views and the name view by id.
 * onMeasure sizes them and sets the row height. onLayout then places each child in turn from the
 * left edge, stretched to the full row height.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;

public class UserInfoUploadedBooksView extends ViewGroup {

	private int spacing;
	private View book1View ;
	private View bookNameView ;
	private View book2View ;
	private View book3View ;
	
	public UserInfoUploadedBooksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The 10dp gap is converted to pixels once, using the display density.
		spacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		book1View = findViewById(R.id.book1);
		bookNameView = findViewById(R.id.book_name);
		book2View = findViewById(R.id.book2);
		book3View = findViewById(R.id.book3);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// Two gaps leave room for three columns. For a width of 320 and a gap of 20 pixels, each
		// book is (320 - 40) / 3 = 93 pixels wide.
		int bookWidth = (width - spacing * 2) / 3;
		measureChild(bookNameView, 
				MeasureSpec.makeMeasureSpec(bookWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		bookNameView.measure(MeasureSpec.makeMeasureSpec(bookWidth, MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int bookWSpec = MeasureSpec.makeMeasureSpec(bookWidth, MeasureSpec.EXACTLY);
		// The cover is 1.4 times the column width, so 93 gives 130. The name view's height and one
		// gap are added to get the row height, and each book view is measured exactly to that
		// height.
		int bookHeight = (int)(bookWidth * 1.4f) ;
		int height = bookHeight + bookNameView.getMeasuredHeight() + spacing ;
		int bookHSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		
		book1View.measure(bookWSpec, bookHSpec);
		book2View.measure(bookWSpec, bookHSpec);
		book3View.measure(bookWSpec, bookHSpec);
		
		setMeasuredDimension(width, height);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = getMeasuredHeight();

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			// Each child's left edge steps by its own width plus the gap; in the example, child 1
			// starts at 113 and child 2 at 226.
			int cl = (child.getMeasuredWidth() + spacing) * i;
			int cr = cl + child.getMeasuredWidth();

			child.layout(cl, 0, cr, h);
		}
	}
}
