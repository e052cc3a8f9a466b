/*
 * An autocomplete text field that shows a clear icon as its right compound drawable while it is
 * focused and non-empty. Tapping the icon empties the text. Text and focus changes decide whether
 * the icon is shown. On down, touch handling shows the pressed icon and posts a task to revert it
 * after the tap timeout. An up close to the down point, inside the icon's area, clears the text.
 * The drawables come from SkinManager and are cached, while hit testing uses the bitmap size of
 * the normal icon.
 */
package com.netease.social.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AutoCompleteTextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

public class AutoCompleteTextViewWithDelete extends AutoCompleteTextView {
	private float downX;
	private float downY;

	private Drawable normalIcon;
	private Drawable pressedIcon;

	private int iconWidth;
	private int iconHeight;
	
	private int tapTimeout;
	private float density;
	
	private Handler handler = new Handler();

	private Runnable clearIconTask = new Runnable() {

		@Override
		public void run() {
			setClearIconPressed(false);
		}
	};

	public AutoCompleteTextViewWithDelete(Context context) {
		super(context);
		initView();
	}	

	public AutoCompleteTextViewWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AutoCompleteTextViewWithDelete(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView(){
		ViewConfiguration.get(getContext());
		
		tapTimeout = ViewConfiguration.getTapTimeout();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds fills in only the size, in pixels after resource density scaling;
		// isTouchOnClearIcon uses these values.
		options.inJustDecodeBounds = true;
		BitmapFactory
				.decodeResource(getResources(), R.drawable.denglu_delete_normal,
						options);
		iconWidth = options.outWidth;
		iconHeight = options.outHeight;

		// The field starts with no icon; it appears only after a focus or text change.
		hideClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// setClearIconPressed does nothing when the text is empty, so hideClearIcon is needed to
		// remove an icon already shown.
		if (getText().length() > 0 && isFocused()) {
			setClearIconPressed(false);
		} else {
			hideClearIcon();
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused && getText().length() > 0) {
			setClearIconPressed(false);
		} else {
			hideClearIcon();
		}
	}

	/**
	 * The hit box is the icon's width just inside the right padding, centered vertically. Width
	 * 300, right padding 10 and a 40×40 icon accept x from 250 to 290; with height 100, y from 30
	 * to 70.
	 */
	private boolean isTouchOnClearIcon(float x, float y) {
		int bitmapWidth = iconWidth;
		int bitmapHeight = iconHeight;
		// 判断按下的位置是否处于删除图标
		return x >= getMeasuredWidth() - getPaddingRight() - bitmapWidth
				&& x <= getMeasuredWidth() - getPaddingRight()
				&& y >= (getMeasuredHeight() - bitmapHeight) / 2
				&& y <= (getMeasuredHeight() + bitmapHeight) / 2;
	}


	
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();			
			// Only a visible right drawable, index 2, can be pressed. That down event returns
			// without reaching the superclass.
			if (isTouchOnClearIcon(event.getX(), event.getY())
					&& getCompoundDrawables()[2] != null) {
				setClearIconPressed(true);
				// The pressed look lasts tapTimeout ms unless resetClearIcon removes the task
				// first.
				handler.postDelayed(clearIconTask, tapTimeout);
				return ret;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// A tap tolerates 3 dp of drift on each axis; at density 2.0 that is 6 pixels.
			if ((Math.abs(downX - event.getX()) <= 3 * density)
					&& (Math.abs(downY - event.getY()) <= 3 * density)) {
				if (getCompoundDrawables()[2] != null
						&& isTouchOnClearIcon(event.getX(), event.getY())) {
					resetClearIcon();
					// setText("") triggers onTextChanged, which hides the icon because the text is
					// now empty.
					setText("");
					return ret;				
				}
			} else {
				// A drag cancels any pending revert, shows the normal icon, and then passes the
				// event to the superclass.
				resetClearIcon();
			}

			break;
		case MotionEvent.ACTION_CANCEL:			
			break;
		}
		ret = super.onTouchEvent(event);

		return ret;
	}

	private void resetClearIcon() {
		if (handler != null)
			handler.removeCallbacks(clearIconTask);
		setClearIconPressed(false);
	}

	private void loadClearIcon(boolean pressed) {
		// Each drawable is fetched from SkinManager on first need and reused afterwards.
		if (pressed && pressedIcon == null) {
			pressedIcon = SkinManager.getInstance(getContext())
					.getSkinDrawable(R.drawable.denglu_delete_press);
		}
		if (!pressed && normalIcon == null) {
			normalIcon = SkinManager.getInstance(getContext())
					.getSkinDrawable(R.drawable.denglu_delete_normal);
		}
	}

	private void hideClearIcon() {
		setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}

	/**
	 * Shows the pressed or normal icon only while the text is non-empty, loading the needed
	 * drawable first.
	 */
	final void setClearIconPressed(boolean pressed) {
		if (getText().length() > 0) {
			loadClearIcon(pressed);
			setCompoundDrawablesWithIntrinsicBounds(null, null,
					pressed ? pressedIcon : normalIcon, null);
		}
	}

}
