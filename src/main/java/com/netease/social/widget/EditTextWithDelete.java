/*
 * An EditText that shows a clear icon on the right while it is focused and holds text. Tapping the
 * icon clears the text. Focus and text callbacks show or hide the icon. On down, touch handling
 * presses the icon and schedules a revert after the tap timeout. An up that stays within a small
 * drift, inside the icon's hit box, empties the field. Icon size for hit testing comes from
 * decoding the normal drawable's bounds; the drawn icons come from SkinManager and are cached.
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
import android.widget.EditText;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

public class EditTextWithDelete extends EditText {
	private float downX, downY;
	private Drawable normalIcon;
	private Drawable pressedIcon;
	private Handler handler = new Handler();

	private Runnable clearIconTask = new Runnable() {

		@Override
		public void run() {
			setClearIconPressed(false);

		}
	};
	private int tapTimeout;
	private float density;
	private int iconWidth;
	private int iconHeight;

	public EditTextWithDelete(Context context) {
		// Passes null attributes, so all setup runs in the two-argument constructor; no
		// three-argument constructor is defined.
		this(context, null);
	}

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration.get(getContext());
		tapTimeout = ViewConfiguration.getTapTimeout();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, giving the icon's pixel size without loading its pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory
				.decodeResource(getResources(), R.drawable.denglu_delete_normal,
						options);
		iconWidth = options.outWidth;
		iconHeight = options.outHeight;

		// The field starts with no icon until focus or text changes show it.
		hideClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Showing the normal icon is a no-op on empty text, so the else branch must remove any
		// icon still present.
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
	 * The hit box sits right-aligned inside the right padding and is centered vertically. Width
	 * 200, right padding 8 and a 30-pixel icon accept x from 162 to 192.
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
			// 手按下的时候，如果在删除图标范围之内，显示按下状态。
			if (isTouchOnClearIcon(event.getX(), event.getY())
					&& getCompoundDrawables()[2] != null) {
				setClearIconPressed(true);
				// The pressed state reverts after tapTimeout ms unless resetClearIcon removes the
				// task first.
				handler.postDelayed(clearIconTask, tapTimeout);
				return ret;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// Movement of at most 3 dp on each axis still counts as a tap, for example 4.5 pixels
			// at density 1.5.
			if ((Math.abs(downX - event.getX()) <= 3 * density)
					&& (Math.abs(downY - event.getY()) <= 3 * density)) {
				if (getCompoundDrawables()[2] != null
						&& isTouchOnClearIcon(event.getX(), event.getY())) {
					resetClearIcon();
					// Clearing the text runs onTextChanged, which hides the icon.
					setText("");
					return ret;
				}
			} else {
				// Beyond the drift limit, the pending revert is removed and the normal icon is
				// restored before the superclass handles the event.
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
		// Loads lazily from SkinManager and keeps each drawable for later calls.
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

	final void setClearIconPressed(boolean pressed) {
		// With empty text nothing changes, so an icon already hidden stays hidden.
		if (getText().length() > 0) {
			loadClearIcon(pressed);
			setCompoundDrawablesWithIntrinsicBounds(null, null,
					pressed ? pressedIcon : normalIcon, null);
		}
	}
}
