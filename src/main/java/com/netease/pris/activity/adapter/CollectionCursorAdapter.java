/*
 * Shows cursor rows of collected articles as pages of ten, one list item per page. Each page view
 * cycles through three layouts. When a page view implements GroupPaddingBindable, it gets this
 * adapter and the click listener, and bindPadding gives it margins by page position and its
 * starting row. getItem works on raw cursor rows, and getItemCount exposes their count beside the
 * page count.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.activity.view.substyles1.GroupPaddingBindable;
import com.netease.pris.atom.data.Article;

public class CollectionCursorAdapter extends RefreshCursorAdapter implements ItemCounter {

    private LayoutInflater inflater;
    private ItemClickListener listener;
    private Context context;

    public CollectionCursorAdapter(Context context, Cursor cursor, boolean autoRequery, ItemClickListener listener) {
        super(context, cursor, autoRequery);
        this.context = context;

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.listener = listener;
        
        // Read once here and reused by bindPadding for every page.
        firstItemMargin =this.context.getResources().getDimensionPixelSize(R.dimen.collection_subs_first_item_margin_top);
        centerItemMargin= this.context.getResources().getDimensionPixelSize(R.dimen.collection_subs_center_item_margin_top);
        lastItemMargin = this.context.getResources().getDimensionPixelSize(R.dimen.collection_subs_last_item_margin_bottom);
    }
    
    
    /**
     * Drops references; newView dereferences the inflater, so no views should be created after
     * release.
     */
    @Override
    public void onRelease(){
    	
    	context = null;
    	inflater = null;
    	listener = null;
    }


	@Override
	public int getCount() {
		
		int realCount = super.getCount();
		// Rounds up to whole pages of ten: 0 rows give 0 pages, 10 give 1, 25 give 3.
		return (realCount +9)/10;//矫正
	}
	
	private boolean isLastPage(int position){
		return position ==(getCount()-1);
	}
	
	private boolean isFirstPage(int position){
		return position ==0;
	}
	
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
        
       // The cursor position here is the list position, that is the page index, not an article
       // row.
       bindPadding(cursor.getPosition(),view);
    }


	@Override 
	public int getViewTypeCount() {
		
		return layoutIds.length;
	}

	@Override
	public int getItemViewType(int position) {
		
		// Position 4 gives type 1, the second layout.
		return (position%layoutIds.length);
	}

	
	private int[] layoutIds = {R.layout.collection_item_style_first_layout,R.layout.collection_item_style_second_layout,R.layout.collection_item_style_third_layout};
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		int viewType = getItemViewType(cursor.getPosition());
		View view;
    	
		
		// Inflated without a parent, so the root's layout params are not applied.
		view = inflater.inflate(layoutIds[viewType], null, false);
    	
    	if(view instanceof GroupPaddingBindable){
    		((GroupPaddingBindable)view).bindData(this,listener);
    	}
    	
    	return view;
	}

	@Override
	public Object getItem(int position) {
		
		Cursor cursor = getCursor();
		
		try {
			if(cursor !=  null){

				// Moves the shared cursor to the given row and reads it into an Article; a missing
				// cursor or any exception yields null.
				cursor.moveToPosition(position);
				
				return new Article(cursor);
			}
			return null;
		}catch (Exception e){
			return null;
		}

		
	}

	private int firstItemMargin;
	private int centerItemMargin;
	private int lastItemMargin;
	private void bindPadding(int position,View view)
	{
		if(view !=null && view instanceof GroupPaddingBindable){
			
			GroupPaddingBindable layout = (GroupPaddingBindable) view;
			
			// Example for 25 rows: page 0 gets the first margin, page 1 the centre margin, and
			// page 2 both the centre and last margins; a single page gets first and last.
			if(isFirstPage(position) ){//首位
				
				if(!isLastPage(position))
				{
					
					layout.setFirstItemPadding(firstItemMargin);
				}
				else{
					
					layout.bindRange(firstItemMargin,lastItemMargin);
				}
			}
			else{
				
				if(!isLastPage(position)){
					
					layout.setCenterItemPadding(centerItemMargin);
					
				}else {
					
					layout.bindRange(centerItemMargin,lastItemMargin);
				}
			}
			
			// Passes the page's first row, e.g. 20 for page 2.
			layout.hideItem(position*10);
		}
		
		
		
		
	}


	@Override
	public int getItemCount() {
		return super.getCount();
	}

}
