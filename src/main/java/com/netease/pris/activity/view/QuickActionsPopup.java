/*
 * Builds and shows a popup menu of labelled buttons near a screen point, and reports the tapped
 * item's id to an ActionSelectedListener. Items are collected with addItem or addItemRes and kept
 * between showings. Each show or showAdjusted first dismisses any open window, then inflates a
 * fresh layout with one button per item and a background chosen by the item's position. It
 * measures the popup and places it above the point, moving it left or further up when it would
 * leave the visible display frame. A click dismisses the popup before notifying the listener.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.netease.juvpris.R;

import java.util.ArrayList;
import java.util.Iterator;

public class QuickActionsPopup implements View.OnClickListener {
    private Context                     context;
    private LayoutInflater              inflater;
    private PopupWindow                 popupWindow;
    // Callbacks
    private ActionSelectedListener      listener;
    // Contents
    private ArrayList<QuickActionItem>  items = new ArrayList<QuickActionItem>();
    private Handler                     handler = null;
    /**
     * Set to true in the constructor and applied to each new PopupWindow.
     */
    private boolean                     focusable;

    /**
     * Constructor.
     * 
     * @param context the context
     */
    public QuickActionsPopup(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.handler = new Handler();
        // Focusable by default
        this.focusable = true;
    }
    
    public void addItemRes(int id, int labelRes) {
        addItem(id, context.getResources().getString(labelRes));
    }
    
    /**
     * Items are appended in display order, duplicates are kept, and changes appear only on the
     * next show.
     */
    public void addItem(int id, String label) {
        QuickActionItem item = new QuickActionItem(this, id, label);
        this.items.add(item);
    }
    
    public void clearItems() {
    	this.items.clear();
    }

    public void setListener(ActionSelectedListener listener) {
        this.listener = listener;
    }
    
    /**
     * The popup's bottom edge lands at anchorPosY; padding is the extra gap used only when the
     * popup has to move further up.
     */
    public void show(View anchor, int anchorPosX, int anchorPosY, int padding) {
    	
    	// Closes any earlier window so that only one popup is open at a time.
    	dismiss();
    	
        // Context to use
        View parentView, layoutView;
        parentView = anchor;
        
        layoutView = this.inflater.inflate(R.layout.popup_menu_window, null, false);
        
        // Setup content
        ViewGroup buttonsGroup = (ViewGroup) layoutView.findViewById(R.id.quick_actions_buttons);
        Iterator<QuickActionItem> item = this.items.iterator();
        int index = 0;
        int size = this.items.size();
        while (item.hasNext()) {
            QuickActionItem curItem = item.next();
            Button button = (Button) this.inflater.inflate(R.layout.widgets_quick_actions_item_vertical, buttonsGroup, false);
            button.setText(curItem.label);
            button.setTag(curItem);
            
            // Determine the background resource to apply
            int res = R.drawable.quick_actions_middle_item_selector;
            // Backgrounds by position: three items get first, middle and end; two get first and
            // end; a single item gets the only-single selector.
            if (index == 0) {
                res = R.drawable.quick_actions_first_item_selector;
                if (size==1) res = R.drawable.quick_actions_only_single_item_selector;
            } else if (index == size - 1) {
                res = R.drawable.quick_actions_end_item_selector;
            }
            button.setBackgroundResource(res);
            
            button.setOnClickListener(this);
            buttonsGroup.addView(button);
            ++index;
        }
        
        this.popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(this.focusable);
        this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        this.popupWindow.setOutsideTouchable(true);
        
        // Calculate to layout position 
        int anchorWidth = anchor.getMeasuredWidth();
        int display = Gravity.NO_GRAVITY;
        // The width is capped at the anchor's measured width and the height at the space available
        // to the window; the measured width is read back below.
        int popupHeight = this.measureHeight(parentView, this.popupWindow, layoutView, anchorWidth, 0);
        
        int requestedX=anchorPosX;
        // Puts the popup's bottom at the point: anchorPosY 600 with a 200-high popup gives y 400.
        int requestedY=anchorPosY-popupHeight;
        int layoutX = 0;
        int layoutY = requestedY;
        final int width = layoutView.getMeasuredWidth();
        Rect mScreenRect = new Rect();
        parentView.getWindowVisibleDisplayFrame(mScreenRect);
        // Moves the popup to the left of the point when it would pass the right edge: x 900, width
        // 300 and frame right 1080 give 1200 > 1080, so layoutX becomes 600.
        if ((requestedX + width) > mScreenRect.right) {
            layoutX = requestedX-width;
            // Since the bottom sits at anchorPosY, this only applies when the point is below the
            // frame; the popup then rises by another popupHeight plus padding.
            if ((layoutY + popupHeight) > mScreenRect.bottom) {
                layoutY = requestedY - popupHeight - padding;
            }
        } else {
        	layoutX = requestedX;
            if ((layoutY + popupHeight) > mScreenRect.bottom) {
                layoutY = requestedY - popupHeight - padding;
            }
        }

        // With NO_GRAVITY the x and y values are offsets from the window's top-left corner.
        this.popupWindow.showAtLocation(parentView, display, layoutX, layoutY);
        // When the window closes by itself, the listener runs dismiss, which clears popupWindow.
        this.popupWindow.setOnDismissListener(new MenuDismissListener(this));
    }
    
    /**
     * Works like show, but aims two popup heights above anchorPosY and falls back to one popup
     * height above anchorPosY2 when that would go above the top: anchorPosY 300, height 200 and
     * anchorPosY2 900 give -100, and then 700.
     */
    public void showAdjusted(View anchor, int anchorPosX, int anchorPosY, int anchorPosY2, int padding) {
    	
    	dismiss();
    	
        // Context to use
        View parentView, layoutView;
        parentView = anchor;
        
        layoutView = this.inflater.inflate(R.layout.popup_menu_window, null, false);
        
        // Setup content
        ViewGroup buttonsGroup = (ViewGroup) layoutView.findViewById(R.id.quick_actions_buttons);
        Iterator<QuickActionItem> item = this.items.iterator();
        int index = 0;
        int size = this.items.size();
        while (item.hasNext()) {
            QuickActionItem curItem = item.next();
            Button button = (Button) this.inflater.inflate(R.layout.widgets_quick_actions_item_vertical, buttonsGroup, false);
            button.setText(curItem.label);
            button.setTag(curItem);
            
            // Determine the background resource to apply
            int res = R.drawable.quick_actions_middle_item_selector;
            if (index == 0) {
                res = R.drawable.quick_actions_first_item_selector;
                if (size==1) res = R.drawable.quick_actions_only_single_item_selector;
            } else if (index == size - 1) {
                res = R.drawable.quick_actions_end_item_selector;
            }
            button.setBackgroundResource(res);
            
            button.setOnClickListener(this);
            buttonsGroup.addView(button);
            ++index;
        }
        
        this.popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(this.focusable);
        this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        this.popupWindow.setOutsideTouchable(true);
        
        // Calculate to layout position 
        int anchorWidth = anchor.getMeasuredWidth();
        int display = Gravity.NO_GRAVITY;
        int popupHeight = this.measureHeight(parentView, this.popupWindow, layoutView, anchorWidth, 0);
        
        int requestedX=anchorPosX;
        int requestedY=anchorPosY-2*popupHeight;
        if (requestedY<0) {
        	requestedY=anchorPosY2-popupHeight;
        }
        
        
        int layoutX = 0;
        int layoutY = requestedY;
        final int width = layoutView.getMeasuredWidth();
        Rect mScreenRect = new Rect();
        parentView.getWindowVisibleDisplayFrame(mScreenRect);
        if ((requestedX + width) > mScreenRect.right) {
            layoutX = requestedX-width;
            if ((layoutY + popupHeight) > mScreenRect.bottom) {
            	layoutY = requestedY - popupHeight - padding;
            }
        } else {
        	layoutX = requestedX;
            if ((layoutY + popupHeight) > mScreenRect.bottom) {
            	layoutY = requestedY - popupHeight - padding;
            }
        }


        this.popupWindow.showAtLocation(parentView, display, layoutX, layoutY);
        this.popupWindow.setOnDismissListener(new MenuDismissListenerAlt(this));
    }
    
  

    /**
     * Measures the popup layout and returns its height.
     */
    private int measureHeight(View containerView, PopupWindow popup, View layout, int anchorWidth, int padding) {
        // Measure the layout
        int widthSpec = View.MeasureSpec.makeMeasureSpec(anchorWidth, View.MeasureSpec.AT_MOST);
        // A negative available height is clamped to 0 so the measure spec stays valid.
        int maxAvailableHeight = popup.getMaxAvailableHeight(containerView);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(maxAvailableHeight < 0 ? 0 : maxAvailableHeight, View.MeasureSpec.AT_MOST);
        layout.measure(widthSpec, heightSpec);
        return layout.getMeasuredHeight();
    }

    /**
     * Does nothing when no window is open, so the dismiss listener can call it again after the
     * window has closed.
     */
    public void dismiss() {
        if (this.popupWindow != null) {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }

    /**
     * The button's tag holds its QuickActionItem, and the popup closes before the listener runs.
     */
    public void onClick(View v) {
        // Dismiss current menu
        dismiss();
        
        if ((listener!=null) && (v!=null)) {
            QuickActionItem item = (QuickActionItem) v.getTag();
            listener.onActionSelected(item.id);
        }
    }

}
