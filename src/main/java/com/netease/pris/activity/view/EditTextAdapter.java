/*
 * A text field that shows a drop-down list of its adapter's rows in a PopupWindow, anchored under
 * itself or under another view chosen by id. The adapter must be Filterable, and its Filter is
 * kept. When a filtering pass reports its row count to onFilterComplete, the popup is shown for a
 * positive count and hidden for zero. The list and its container are inflated lazily on the first
 * show. The popup is dismissed when the field loses focus, when its window loses focus, when it is
 * detached, or when Back is pressed while it shows.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

public class EditTextAdapter extends EditText implements Filter.FilterListener {
    Context context;
    private BaseAdapter  adapter;
    private Filter filter;
    PopupWindow popupWindow;
    private LinearLayout popupContent;
    SourceItem dropDownList;

    private int dropDownAnchorId;
    private View cachedAnchorView;
    private OffsetState thresholdIndicator = OffsetState.UNSET;
    private int dropDownHorizontalOffset = 0;
    private int dropDownVerticalOffset = 0;
	AdapterView.OnItemClickListener onItemClickListener;
    boolean dropDownEnabled = true;

    public EditTextAdapter(Context context) {
        super(context);
        this.context = context;
        setFocusable(true);
        initPopup();
    }

    public EditTextAdapter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFocusable(true);
        initPopup();
    }

    public EditTextAdapter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setFocusable(true);
        initPopup();
    }
    
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is consumed only to close an open popup; otherwise the key goes to the normal
        // EditText handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(isPopupShowing()){
                hidePopup();
                handled = true;
            }
        }
        if(handled){
            return handled;
        }else{
            return super.onKeyDown(keyCode, event);
        }
	}

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if(!focused){
            hidePopup();
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	hidePopup();
    	super.onDetachedFromWindow();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if(!hasFocus){
    		hidePopup();
    	}
    }
    
    /**
     * Only the window and its background are made here. Content is attached by showPopup because
     * it depends on the adapter, which may be set after construction.
     */
    private void initPopup() {
        popupWindow = new PopupWindow(context);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setBackgroundDrawable(SkinManager.getInstance(context).getSkinDrawable(R.drawable.search_btn_result_bg));
	}

    private void initDropDownList() {
        // Calling showPopup before setAdapter ends here with an exception.
        if(adapter==null){
            throw new IllegalArgumentException( "mAdpater should't be null");
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupContent = (LinearLayout)inflater.inflate(R.layout.popupwindow_content_layout, null);
        dropDownList = new SourceItem(this, context);
        dropDownList.setCacheColorHint(0);
        dropDownList.setFadingEdgeLength(0);
        dropDownList.setFastScrollEnabled(false);
        dropDownList.setDividerHeight(1);
        dropDownList.setDivider(SkinManager.getInstance(context).getSkinDrawable(R.drawable.line_2px_neirongzhongxin));
        dropDownList.setAdapter(adapter);
        dropDownList.setVerticalFadingEdgeEnabled(true);
        dropDownList.setOnItemClickListener(new ItemClickForwarder(this));
        dropDownList.setFocusable(true);
        dropDownList.setFocusableInTouchMode(true);
        dropDownList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {
                if (position != -1 && dropDownList != null) {
                	dropDownList.suppressScroll = false;
                }
            }
            
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
        dropDownList.setOnScrollListener(new AbsListView.OnScrollListener() {
        	public void onScrollStateChanged(AbsListView view, int scrollState) {
        		// When the user starts dragging the list while the popup has content and has asked
        		// for the input method, the soft keyboard is hidden using the anchor's window
        		// token.
        		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL  && 
        				!isInputMethodNotNeeded() && popupWindow.getContentView() != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getDropDownAnchorView().getWindowToken(), 0);
                    }
        		}
        	}
        	
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        popupContent.addView(dropDownList, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }
    
    public boolean isInputMethodNotNeeded() {
        return popupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED;
    }
    
    /**
     * Does nothing while already showing, so offset or anchor changes take effect only on the next
     * show. The content view is set again each time because hidePopup clears it. The popup takes
     * the anchor's current width and wraps its height.
     */
    public void showPopup() {
    	if (!popupWindow.isShowing()) {
	        if(popupContent == null){
	            initDropDownList();
	        }
        	popupWindow.setContentView(popupContent);
        	popupWindow.setWidth(getDropDownAnchorView().getWidth());
        	popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        	popupWindow.setWindowLayoutMode(0, 0);
        	// Makes isInputMethodNotNeeded return false, which is what lets the scroll listener
        	// hide the keyboard during a drag.
        	popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        	popupWindow.setOutsideTouchable(true);
        	popupWindow.showAsDropDown(getDropDownAnchorView(), dropDownHorizontalOffset, dropDownVerticalOffset);
    	}
	}

    /**
     * Called from several lifecycle hooks even when no popup is open. Clearing the content view
     * means showPopup must attach it again.
     */
    public void hidePopup() {
    	popupWindow.dismiss();
    	popupWindow.setContentView(null);
	}

    /**
     * Clearing the cache makes the next getDropDownAnchorView look up the new id.
     */
    public void setDropDownAnchor(int id) {
        dropDownAnchorId = id;
        cachedAnchorView = null;
    }

    /**
     * Resolves the anchor lazily from the root view and caches it. If the id does not find a view,
     * the field itself is the anchor; an id of -1 skips the lookup entirely.
     */
    final View getDropDownAnchorView() {
        View temp = this;
        if (cachedAnchorView == null && dropDownAnchorId != -1) {
        	cachedAnchorView = getRootView().findViewById(dropDownAnchorId);
        }
        if(cachedAnchorView != null){
        	temp = cachedAnchorView;
        }
        return temp;
    }

    public int getDropDownAnchor() {
        return dropDownAnchorId;
    }
    
    public BaseAdapter getmAdapter() {
		return adapter;
	}

	/**
	 * Rejects null and non-Filterable adapters, so once this returns, filter is always the
	 * adapter's getFilter result.
	 */
	public void setAdapter(BaseAdapter adapter) {
        if(adapter == null || !(adapter instanceof Filterable)){
			throw new IllegalArgumentException("adapter is illegal");
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			filter = ((Filterable) this.adapter).getFilter();
		} else {
			filter = null;
		}	
	}

	public void setThresholdIndicator(OffsetState state){
        this.thresholdIndicator = state;
    }
    
    public void setDropDownVerticalOffset(int offset) {
        dropDownVerticalOffset = offset;
    }

    public int getDropDownVerticalOffset() {
        return dropDownVerticalOffset;
    }

    public void setDropDownHorizontalOffset(int offset) {
        dropDownHorizontalOffset = offset;
    }

    public int getDropDownHorizontalOffset() {
        return dropDownHorizontalOffset;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
    	onItemClickListener = l;
    }

    public boolean isPopupShowing() {
        return popupWindow.isShowing();
    }

    public int getDropDownHeight() {
        return 0;
    }
    
    public void setDropDownHeight(int height) {
        
    }
    
    @Override
    public void onFilterComplete(int count) {
        updateDropDown(count);
    }

    /**
     * A window that is GONE skips the update. With rows, the popup opens only if both the field
     * and its window have focus; zero rows always hide it. For example, a count of 3 while the
     * user types shows the list, and a later count of 0 closes it.
     */
    private void updateDropDown(int count) {
        if(getWindowVisibility() == View.GONE){
            return;
        }

        if(count>0){
            if(hasFocus() && hasWindowFocus()){
                showPopup();
            }
        }else{
            hidePopup();
        }
    }
}
