/*
 * Horizontal row of tabs in which each supplied CheckableLinearLayout sits inside a clickable
 * wrapper whose id is its index. setItems builds the wrappers, sizes them, adds dividers between
 * them and gives each a SkinManager background chosen by position (first, middle, last). For this
 * reason the background, size, divider and color setters must be called first. A click calls
 * select, which restores the previous tab's normal background and gives the new tab its selected
 * one. It also toggles setSelected on both items and notifies the checked listener. Clicking the
 * tab that is already selected notifies the bottom-click listener instead.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

import java.util.Vector;

/**
 * 
* @Description 可以设置分割线和背景
 */
public class TabStrip extends LinearLayout implements View.OnClickListener {

    /**
     * The caller's tab views, in the same order as itemLayouts.
     */
    CheckableLinearLayout[] items;
    /**
     * Wrappers that receive the clicks; wrapper i holds items[i] and has id i.
     */
    LinearLayout[] itemLayouts;
    int count;

    /**
     * setItems and select skip a background id of 0, leaving the current background in place.
     */
    int firstBackgroundId;
    int selectedFirstBackgroundId;
    int lastBackgroundId;
    int selectedLastBackgroundId;
    int middleBackgroundId;
    int selectedMiddleBackgroundId;
    /**
     * An itemWidth of 0 shares the width equally by weight; WRAP_CONTENT wraps with margins taken
     * from dimensions; any other value is a fixed width.
     */
    int itemWidth;
    int itemHeight;
    int backgroundColor;
    int dividerColor;
    /**
     * -1 means no dividers, 0 means full-height dividers, and a positive value means a line of
     * that height centered in a one-pixel-wide strip.
     */
    int dividerHeight;

    int dividerDrawableId = 0;

    /**
     * Stays -1 until the first select call, meaning no tab is selected.
     */
    int selectedIndex = -1;
    Context context;
    Vector<View> dividers;

    /**
     * Receives the new index after each change of selection.
     */
    OnTabSelectedListener checkedListener;
    OnTabSelectedListener bottomClickListener;
 // 底部标签上子元素点击事件监听器(用来处理已选中的子元素再次被点击时候的动作)

    public TabStrip(Context context) {
        super(context);
        this.context = context;
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        dividers = new Vector<View>();
    }

    /**
     * Only stores the ids; they take effect on the next setItems, select or refreshBackgrounds
     * call.
     */
    public void setBackgrounds(int firstBackgroundId, int selectedFirstBackgroundId,
            int lastBackgroundId, int selectedLastBackgrounId, int middleBackgroundId,
            int selectedMiddleBackgroundId) {
        this.firstBackgroundId = firstBackgroundId;
        this.selectedFirstBackgroundId = selectedFirstBackgroundId;
        this.lastBackgroundId = lastBackgroundId;
        this.selectedLastBackgroundId = selectedLastBackgrounId;
        this.middleBackgroundId = middleBackgroundId;
        this.selectedMiddleBackgroundId = selectedMiddleBackgroundId;
    }

    /**
     * Stored so setItems can paint the strip behind dividers that have a positive height.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        super.setBackgroundColor(color);
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    public void setDividerStyle(int dividerDrawableId, int dividerHeight) {
        this.dividerDrawableId = dividerDrawableId;
        this.dividerHeight = dividerHeight;
    }

    public void setOnCheckedChangeListener(OnTabSelectedListener listener) {
        checkedListener = listener;
    }

    public void setOnBottomClickListener(OnTabSelectedListener listener) {
        bottomClickListener = listener;
    }

    /**
     * Reads every style field, so the style setters must run first. With a single item, index 0
     * takes the first background and no divider is added. Existing children are not removed.
     */
    public void setItems(CheckableLinearLayout[] items) {
        this.items = items;
        count = items.length;
        itemLayouts = new LinearLayout[this.count];
        for (int i = 0; i < count; ++i) {
            itemLayouts[i] = new LinearLayout(context);
            // This id is the index that onClick passes to select.
            itemLayouts[i].setId(i);
            itemLayouts[i].setOnClickListener(this);
            // Index 0 is tested first, so a lone item gets the first background, never the last.
            if (i == 0) {
                if (firstBackgroundId != 0) {
                    Drawable drawable = SkinManager.getInstance(context).getSkinDrawable(
                            firstBackgroundId);
                    itemLayouts[i].setBackgroundDrawable(drawable);
                }
            } else if (i == count - 1) {
                if (lastBackgroundId != 0) {
                    Drawable drawable = SkinManager.getInstance(context).getSkinDrawable(
                            lastBackgroundId);
                    itemLayouts[i].setBackgroundDrawable(drawable);
                }
            } else {
                if (middleBackgroundId != 0) {
                    Drawable drawable = SkinManager.getInstance(context).getSkinDrawable(
                            middleBackgroundId);
                    itemLayouts[i].setBackgroundDrawable(drawable);
                }
            }
            LayoutParams layoutParams;
            if (itemWidth == 0) {
                layoutParams = new LayoutParams(0, itemHeight, 1);
            } else if (itemWidth == LayoutParams.WRAP_CONTENT) {
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
                layoutParams.setMargins(
	                    (int)getResources().getDimension(R.dimen.mall_check_head_mairgins_right_left),
	                    (int)getResources().getDimension(R.dimen.mall_check_head_mairgins_top),
	                    (int)getResources().getDimension(R.dimen.mall_check_head_mairgins_right_left),
	                    (int)getResources().getDimension(R.dimen.mall_check_head_mairgins_right_left));
            } else {
                layoutParams = new LayoutParams(itemWidth, itemHeight);
            }
            layoutParams.gravity = Gravity.CENTER;
            addView(itemLayouts[i], layoutParams);
            // Dividers go only between wrappers, so n items get n - 1 dividers unless
            // dividerHeight is -1.
            if (i != count - 1 && dividerHeight != -1) {
                if (dividerHeight == 0) {
                    View divider = new View(context);
                    // The width stays at one pixel when only a color is used; with a drawable it
                    // takes the drawable's intrinsic width.
                    int dividerWidth = 1;
                    if (dividerDrawableId != 0) {
                        Drawable drawable = SkinManager.getInstance(context).getSkinDrawable(
                                dividerDrawableId);
                        divider.setBackgroundDrawable(drawable);
                        dividerWidth = drawable.getIntrinsicWidth();
                    } else {
                        divider.setBackgroundColor(dividerColor);
                    }
                    LayoutParams dividerParams = new LayoutParams(dividerWidth,
                            itemHeight);
                    addView(divider, dividerParams);
                    dividers.add(divider);
                } else {
                    // A positive height is drawn as a full-width line of that height, centered
                    // vertically inside a one-pixel-wide strip painted with the stored background
                    // color.
                    LinearLayout ll = new LinearLayout(context);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setBackgroundColor(backgroundColor);
                    View divider = new View(context);
                    if (dividerDrawableId != 0) {
                        Drawable drawable = SkinManager.getInstance(context).getSkinDrawable(
                                dividerDrawableId);
                        divider.setBackgroundDrawable(drawable);
                    } else {
                        divider.setBackgroundColor(dividerColor);
                    }
                    LayoutParams dividerParams = new LayoutParams(LayoutParams.FILL_PARENT,
                            dividerHeight);
                    dividerParams.gravity = Gravity.CENTER_VERTICAL;
                    ll.addView(divider, dividerParams);
                    LayoutParams llParam = new LayoutParams(1, itemHeight);
                    super.addView(ll, llParam);
                    dividers.add(ll);
                }
            }
        }
        // Items are added only after all wrappers exist, and each one fills its wrapper.
        for (int i = 0; i < items.length; i++) {
            LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            itemLayouts[i].addView(items[i], params);
        }
    }

    /**
     * For example, with three items and tab 0 selected, select(2) gives wrapper 0 its first
     * background and deselects item 0. It then gives wrapper 2 the selected last background,
     * selects item 2 and passes 2 to the checked listener. The id must be a valid item index, as
     * onClick supplies.
     */
    public void select(int id) {
        // A repeat of the current index changes nothing; it only notifies the bottom-click
        // listener.
        if (id == selectedIndex) {
            if (bottomClickListener != null) {
    		    bottomClickListener.onTabSelected(id);
            }
    		return;
    	}
        // On the first selection there is no previous tab to restore.
        if (selectedIndex != -1) {
            if (selectedIndex == 0) {
                if (firstBackgroundId != 0) {
                    Drawable drawable = SkinManager.getInstance(context).getSkinDrawable(
                            firstBackgroundId);
                    itemLayouts[selectedIndex].setBackgroundDrawable(drawable);
                }
            } else if (selectedIndex == count - 1) {
                if (lastBackgroundId != 0) {
                    Drawable drawable = SkinManager.getInstance(context).getSkinDrawable(
                            lastBackgroundId);
                    itemLayouts[selectedIndex].setBackgroundDrawable(drawable);
                }
            } else {
                if (middleBackgroundId != 0) {
                    Drawable drawable = SkinManager.getInstance(context).getSkinDrawable(
                            middleBackgroundId);
                    itemLayouts[selectedIndex].setBackgroundDrawable(drawable);
                }
            }
            items[selectedIndex].setSelected(false);
        }
        selectedIndex = id;
        if (selectedIndex == 0) {
            if (selectedFirstBackgroundId != 0) {
                Drawable drawable = SkinManager.getInstance(context).getSkinDrawable(
                        selectedFirstBackgroundId);
                itemLayouts[selectedIndex].setBackgroundDrawable(drawable);
            }
        } else if (selectedIndex == count - 1) {
            if (selectedLastBackgroundId != 0) {
                Drawable drawable = SkinManager.getInstance(context).getSkinDrawable(
                        selectedLastBackgroundId);
                itemLayouts[selectedIndex].setBackgroundDrawable(drawable);
            }
        } else {
            if (selectedMiddleBackgroundId != 0) {
                Drawable drawable = SkinManager.getInstance(context).getSkinDrawable(
                        selectedMiddleBackgroundId);
                itemLayouts[selectedIndex].setBackgroundDrawable(drawable);
            }
        }
        items[selectedIndex].setSelected(true);
        if (checkedListener != null)
            checkedListener.onTabSelected(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        // Only wrappers carry this listener, and their ids are their indices.
        int idx = v.getId();
        select(idx);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

	/**
	 * Requires setItems to have run. Unlike select, it passes every id to SkinManager without
	 * skipping zeros, and it resets each item's selected state from selectedIndex. With
	 * selectedIndex -1, every tab gets its normal background and is deselected.
	 */
	public void refreshBackgrounds() {
		for (int i = 0; i < itemLayouts.length; i++) {
			if (i == selectedIndex) {
				if (i == 0) {
					itemLayouts[i].setBackgroundDrawable(SkinManager
							.getInstance(context).getSkinDrawable(
									selectedFirstBackgroundId));
				} else if (i == count - 1) {
					itemLayouts[i].setBackgroundDrawable(SkinManager
							.getInstance(context).getSkinDrawable(
									selectedLastBackgroundId));
				} else {
					itemLayouts[i].setBackgroundDrawable(SkinManager
							.getInstance(context).getSkinDrawable(
									selectedMiddleBackgroundId));
				}
				items[i].setSelected(true);
			} else {
				if (i == 0) {
					itemLayouts[i].setBackgroundDrawable(SkinManager
							.getInstance(context).getSkinDrawable(
									firstBackgroundId));
				} else if (i == count - 1) {
					itemLayouts[i].setBackgroundDrawable(SkinManager
							.getInstance(context).getSkinDrawable(
									lastBackgroundId));
				} else {
					itemLayouts[i].setBackgroundDrawable(SkinManager
							.getInstance(context).getSkinDrawable(
									middleBackgroundId));
				}
				items[i].setSelected(false);
			}
		}
	}
}
