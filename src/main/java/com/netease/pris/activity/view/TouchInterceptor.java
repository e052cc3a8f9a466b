/*
 * A list view that lets the user drag a row to a new place. When a touch goes down to the right of
 * a row's op view, onInterceptTouchEvent copies the row into a bitmap and shows it in a floating
 * window. onTouchEvent then moves that image with the finger, records dragY and starts a ticker
 * thread; scrollList, which the handler runs, maps dragY to a target row, tells the drag listener,
 * and scrolls when the finger is in the top or bottom third. On release or cancel, the scrolling
 * stops, the floating view is removed, its bitmap is recycled, and the drop listener gets the
 * source and target positions. The fields isDragging, dragPos, srcDragPos and dragY carry that
 * state between the calls.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.netease.Log.Logger;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

public class TouchInterceptor extends DragListViewBase {

	/**
	 * Created on the first move of a drag and set back to null by stopScrollThread, so there is at
	 * most one per drag.
	 */
	private TickerThread scrollThread;
	private ImageView dragView;

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private int dragPos;
	private int srcDragPos;
	/**
	 * Where the finger sits inside the grabbed row at ACTION_DOWN; it is subtracted from later
	 * touch points so the floating image keeps the same grab point.
	 */
	private int touchOffsetX;
	private int touchOffsetY;

	/**
	 * Screen coordinates minus view coordinates of the down event; adding them turns list
	 * coordinates into the screen coordinates the floating window needs.
	 */
	private int rawOffsetX;
	private int rawOffsetY;

	private SizeChangeListener dragListener;
	private RangeChangeListener dropListener;
	private ViewMarker removeListener;
	/**
	 * Scroll zones set by updateBounds: a drag at or above upperBound scrolls up, and one at or
	 * below lowerBound scrolls down.
	 */
	private int upperBound;
	private int lowerBound;
	private int viewHeight;

	private Bitmap dragBitmap;

	private Drawable trashcan;

	private boolean isDragging;
	private boolean debugEnabled = false;
	/**
	 * Read from shared preferences and forced to 2 by setTrashcan; modes 0 and 2 let the image
	 * follow the finger sideways, and mode 1 fades it.
	 */
	private int deleteMode = -1;
	private Rect rect = new Rect();

	private boolean canDrag = true;

	/**
	 * -1 means no active move; scrollList returns without doing anything while it holds that
	 * value.
	 */
	private int dragY = -1;

	/**
	 * Every message runs one scroll step on the UI thread, whatever the message says.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			scrollList();
		}
	};
	/**
	 * While true, the adapter's last row can't be picked up, and a drag that starts from it is
	 * never reported as a drop.
	 */
	private boolean lastItemFixed = true;

	public TouchInterceptor(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"Music",
				Context.MODE_PRIVATE);
		// The default of -1 matches none of the modes, so the image is pinned to x 0 and doesn't
		// fade.
		deleteMode = sharedPreferences.getInt("deletemode", -1);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		Resources res = getResources();
		normalHeight = res.getDimensionPixelSize(R.dimen.normal_height);
		normalHeightHalf = normalHeight / 2;
		expandedHeight = res.getDimensionPixelSize(R.dimen.expanded_height);

	}

	public void setCouldDrag(boolean canDrag) {
		this.canDrag = canDrag;
	}

	@Override
	public int getSolidColor() {
		return SkinManager.getInstance(getContext()).getSkinColor(
				R.color.source_list_fading_color);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canDrag) {
			Logger.e("TouchInterceptor",
					"set to could not drag and re-order, ignore intercept touch gesture.");
			return super.onInterceptTouchEvent(ev);
		}
		Logger.e("TouchInterceptor",
				"onInterceptTouchEvent(), action: " + ev.getAction());
		if (dragListener == null && dropListener == null) {
			Logger.d("TouchInterceptor",
					"mDragListener is null and mDropListener is null!");
			return super.onInterceptTouchEvent(ev);
		}

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// INVALID_POSITION, a press on the fixed last row, or a press left of the op view all
			// leave the gesture to the normal list.
			int itemnum = pointToPosition(x, y);
			if (itemnum == AdapterView.INVALID_POSITION) {
				break;
			}
			// the last item stays in place while it is fixed
			if (lastItemFixed && itemnum == getAdapter().getCount() - 1) {
				break;
			}
			// The child index is relative to the first visible row, so the adapter position has to
			// be converted first.
			ViewGroup item = (ViewGroup) getChildAt(itemnum - getFirstVisiblePosition());
			touchOffsetX = x - item.getLeft();
			touchOffsetY = y - item.getTop();

			rawOffsetX = (int) ev.getRawX() - x;
			rawOffsetY = (int) ev.getRawY() - y;

			int opleft = getOpLeft(item);
			// Example: op view left edge 500, so a touch at x 520 starts a drag and one at x 300
			// doesn't; with no op view, opleft is -1 and no drag starts.
			if (!(opleft > 0 && x > opleft)) {
				Logger.infoToFile("TouchInterceptor",
						"drag down point is not in the process touch domain, ignore");
				break;
			}

			// The snapshot is copied with createBitmap, so it outlives turning the drawing cache
			// off again.
			item.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
			item.setDrawingCacheEnabled(false);
			startDragging(bitmap, x, y);
			dragPos = itemnum;
			srcDragPos = dragPos;
			viewHeight = getHeight();
			updateBounds(y);
			isDragging = true;

			// Not intercepting keeps the event flowing as usual; onTouchEvent takes over the
			// gesture only because isDragging is now set.
			return false;
		default:
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	private int getOpLeft(ViewGroup item) {
		int opleft = -1;
		View op = null;
		if (item != null && (op = item.findViewById(R.id.source_item_op)) != null) {
			opleft = op.getLeft();
		}
		return opleft;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	private int getAdjustedPosition(int y) {
		// Probes a point half a normal row above the top of the floating image.
		int adj = y - touchOffsetY - normalHeightHalf;
		int pos = pointToPosition(0, adj);
		if (pos >= 0) {
			// Rows at or above the source shift by one. Example: source 3, probe hits row 2, so 3
			// is returned.
			if (pos <= srcDragPos) {
				pos++;
			}
			if (debugEnabled) {
				Log.i("TouchInterceptor", "directly return, pos ret: " + pos);
			}
		} else {
			if (adj < getPaddingTop()) {
				if (debugEnabled) {
					Log.i("TouchInterceptor",
							"adjustedy < getPaddingTop(), padding-top: "
									+ getPaddingTop());
				}
				pos = getFirstVisiblePosition();
			} else {
				// The probe fell in a gap such as a divider, so it steps down half a row at a time
				// until a row is hit or the view ends.
				pos = 0;
				int step = normalHeightHalf;

				if (debugEnabled) {
					Log.w("TouchInterceptor", "original-adjustedy: " + adj
							+ ", height-half: " + normalHeightHalf
							+ ", divider-height: " + getDividerHeight()
							+ ", padding-bottom: " + getPaddingBottom()
							+ ", padding-top: " + getPaddingTop() + ", step: "
							+ step);
				}

				int time = 0;

				// walk down in half-item steps until a list position is hit
				while (true) {
					adj += step;
					if (adj >= viewHeight) {
						if (debugEnabled) {
							Log.i("TouchInterceptor", "adjustedy >= mHeight");
						}

						int cc = getChildCount();
						// Past the bottom, it falls back to the last visible row, or to 0 when the
						// list has no children.
						pos = cc > 0 ? (getFirstVisiblePosition() + cc - 1) : 0;
						break;
					} else if (adj <= getPaddingTop()) {
						if (debugEnabled) {
							Log.i("TouchInterceptor",
									"adjustedy <= getPaddingTop()");
						}
						pos = 0;
						break;
					} else {
						int p = pointToPosition(0, adj);
						if (debugEnabled) {
							Log.i("TouchInterceptor", "pos: " + p + ", time: "
									+ time);
						}

						time++;

						if (p < 0) {
							continue;
						}

						pos = p;
						break;
					}
				}

				if (pos <= srcDragPos) {
					pos += 1;
				}
			}
		}

		return pos;
	}

	private void updateBounds(int y) {
		// Example: height 900 gives bounds 300 and 600; the y argument isn't used.
		upperBound = viewHeight / 3;
		lowerBound = viewHeight * 2 / 3;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (!canDrag) {
			Logger.e("TouchInterceptor",
					"set to could not drag and re-order, ignore touch gesture.");
			return super.onTouchEvent(ev);
		}
		Logger.e("TouchInterceptor", "onTouchEvent(), action: " + ev.getAction());
		// A gesture with no listeners, no floating view or no active drag gets the plain list
		// behaviour.
		if (dragListener == null && dropListener == null
				|| dragView == null || !isDragging) {
			return super.onTouchEvent(ev);
		}
		int action = 0;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		action = ev.getAction();
		Log.v("onTouchEvent()", "action: " + ev.getAction());
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			dragY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (debugEnabled) {
				Log.i("TouchInterceptor", "action: " + action);
			}
			stopScrollThread();
			stopDragging();
			if (debugEnabled) {
				Log.i("TouchInterceptor", "mDropListener == null: "
						+ (dropListener == null) + ", mDragPos: " + dragPos
						+ ", getCount(): " + getCount() + ", mSrcDragPos: "
						+ srcDragPos + ", getAdapter().getCount(): "
						+ getAdapter().getCount());
			}
			// The drop is reported only for a target inside the list and, while the last row is
			// fixed, only when the source isn't that row.
			if (dropListener != null && dragPos >= 0 && dragPos < getCount()
					&& (!lastItemFixed || srcDragPos < getAdapter().getCount() - 1)) {
				dropListener.onRangeChanged(srcDragPos, dragPos);
				// Keeps the dropped row's top under the finger, at the same grab offset as at the
				// start.
				int top = (int) ev.getY() - touchOffsetY;
				setSelectionFromTop(dragPos, top);
				break;
			}
			// When the source was the last row, the adapter is set again so the list lays its rows
			// out anew.
			if (srcDragPos == getAdapter().getCount() - 1) {
				setAdapter(getAdapter());
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Moving the image, storing dragY and then starting the thread means the next
			// scrollList sees the new finger position; a thread already running is reused.
			updateDragView(x, y);
			dragY = y;
			startScrollThread();
			break;

		default:
			break;
		}
		// the drag gesture is consumed here
		return true;
	}

	/**
	 * Runs on each handler message. It first updates the target row from dragY, and only then
	 * scrolls.
	 */
	final void scrollList() {

		if (debugEnabled) {
			Log.i("TouchInterceptor", "scroll(), mDragY: " + dragY);
		}
		if (dragY < 0) {
			return;
		}

		int iposition = getAdjustedPosition(dragY);
		if (iposition < 0) {
			return;
		}

		if (iposition != dragPos) {
			if (dragListener != null) {
				// The listener gets the old and the new target, and is only called when the target
				// changes.
				dragListener.onSizeChanged(dragPos, iposition);
			}
			dragPos = iposition;
		}

		// scroll step in pixels, negative values scroll up
		int deltaDistance = 0;
		// Example with height 900 (bounds 300 and 600): y 800 is past 750 and scrolls down 32, y
		// 650 scrolls 16, y 100 is below 150 and scrolls up 32, and y 200 scrolls up 16.
		if (dragY >= lowerBound) {
			if (debugEnabled) {
				Log.i("TouchInterceptor", "mDragY >= mLowerBound");
			}
			int last = getLastVisiblePosition();

			if (last <= getCount() - 1) {
				if (dragY > ((viewHeight + lowerBound) / 2)) {
					deltaDistance = 32;
				} else {
					deltaDistance = 16;
				}
			} else if (isAtBottom()) {
				if (debugEnabled) {
					Log.i("TouchInterceptor", "at bottom");
				}
			}
		} else if (dragY <= upperBound) {
			if (debugEnabled) {
				Log.i("TouchInterceptor", "mDragY <= mUpperBound");
			}

			if (dragY < (upperBound / 2)) {
				deltaDistance = -32;
			} else {
				deltaDistance = -16;
			}

			if (isAtTop()) {
				if (debugEnabled) {
					Log.i("TouchInterceptor", "at top");
				}
				deltaDistance = 0;
			}
		} else {
			if (debugEnabled) {
				Log.w("TouchInterceptor", "not in move range!");
			}
		}

		if (deltaDistance != 0) {
			// Anchors on the row at the vertical middle, or on getMidPos when the middle falls in
			// a gap.
			int point = viewHeight / 2;
			int position = pointToPosition(0, point);
			if (position < 0) {
				position = getMidPos();
			}
			View child = getChildAt(position - getFirstVisiblePosition());

			if (child != null) {
				// Moving the anchor's top up by a positive delta scrolls the contents down, and a
				// negative delta scrolls them up.
				int top = child.getTop() - deltaDistance;
				setSelectionFromTop(position, top);
			}

		} else {
			if (debugEnabled) {
				Log.e("TouchInterceptor", "deltaDistance == 0");
			}
		}

	}

	/**
	 * True when row 0 is shown and its top isn't above the top padding, so scrolling up stops
	 * there.
	 */
	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& getChildAt(0).getTop() >= getPaddingTop();
	}

	private boolean isAtBottom() {
		int last = getLastVisiblePosition();
		return (getChildAt(last) != null)
				&& (getChildAt(last).getBottom() > viewHeight
						- getPaddingBottom());
	}

	private void stopScrollThread() {
		if (debugEnabled) {
			Log.i("TouchInterceptor", "stop thread");
		}
		// Resetting dragY first makes any scroll message still queued a no-op.
		dragY = -1;
		if (scrollThread != null) {
			scrollThread.stopTicker();
			scrollThread.interrupt();
			scrollThread = null;
		}
	}

	private void startScrollThread() {

		if (debugEnabled) {
			Log.i("TouchInterceptor", "start thread");
		}
		if (scrollThread == null) {
			scrollThread = new TickerThread(this);
			scrollThread.start();
		}

	}

	private final int touchSlop;
	private int normalHeight;
	private int normalHeightHalf;
	private int expandedHeight;

	private int getMidPos() {
		// Starts one divider and one row below the middle and probes down in steps of a tenth of a
		// row; at the bottom it jumps back up by a row plus a step, and if nothing is found it
		// returns 0.
		int mid = viewHeight / 2 + getDividerHeight() + normalHeight;
		int pos = -1;
		int step = normalHeight / 10;
		do {
			pos = pointToPosition(0, mid);
			mid += step;
			if (mid >= viewHeight) {
				mid -= normalHeight + step;
				pos = pointToPosition(0, mid);
				if (pos == -1) {
					pos = 0;
				}
			}
		} while (pos < 0);
		return pos;
	}

	private void startDragging(Bitmap bm, int x, int y) {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Row left and top in screen space: the touch point minus the grab offset plus the raw
		// offset.
		layoutParams.x = x - touchOffsetX + rawOffsetX;
		layoutParams.y = y - touchOffsetY + rawOffsetY;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not touchable and not focusable, so touches go on reaching the list while the image
		// floats over it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;

		Context ctx = getContext();
		// The image view is created once and reused. It is added to the window manager on every
		// drag and removed in stopDragging.
		if (dragView == null) {
			dragView = new ImageView(getContext());
			dragView.setPadding(0, 0, 0, 0);
			dragView.setBackgroundDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(R.drawable.edit_mode_move_bg));
			dragView.setAlpha(220);
		}
		dragView.setImageBitmap(bm);
		dragView.setVisibility(VISIBLE);
		dragBitmap = bm;

		// Context.WINDOW_SERVICE; the view added here must be removed in stopDragging before the
		// next drag adds it again.
		windowManager = (WindowManager) ctx.getSystemService("window");
		windowManager.addView(dragView, layoutParams);
	}

	private void updateDragView(int x, int y) {

		// mode 1 fades the dragged view out towards the right edge
		if (deleteMode == 1) {
			float alpha = 1.0f;
			int width = dragView.getWidth();
			// Example: width 400, x 300 gives alpha (400-300)/200 = 0.5; at x 400 the image is
			// fully transparent.
			if (x > width / 2) {
				alpha = (float) (width - x) / (width / 2);
			}
			layoutParams.alpha = alpha;
		}

		if (deleteMode == 0
				|| deleteMode == 2) {
			layoutParams.x = x - touchOffsetX + rawOffsetX;
		} else {
			layoutParams.x = 0;
		}

		layoutParams.y = y - touchOffsetY + rawOffsetY;
		windowManager.updateViewLayout(dragView, layoutParams);
		if (trashcan != null) {
			int width = dragView.getWidth();
			// Level 2 when the finger is in the bottom quarter of the list, 1 when it is past a
			// quarter of the image width, otherwise 0.
			if (y > getHeight() * 3 / 4) {
				trashcan.setLevel(2);
			} else if (width > 0 && x > width / 4) {
				trashcan.setLevel(1);
			} else {
				trashcan.setLevel(0);
			}
		}
	}

	private void stopDragging() {
		// The isDragging guard makes a second call a no-op, so the view is never removed twice and
		// the bitmap is never recycled twice.
		if (isDragging) {

			if (debugEnabled) {
				Log.i("TouchInterceptor", "stopDragging()");
			}

			if (debugEnabled) {
				Log.i("TouchInterceptor", "mDragView == null: "
						+ (dragView == null) + "mDragBitmap == null: "
						+ (dragBitmap == null) + "mTrashcan == null: "
						+ (trashcan == null));

			}

			if (dragView != null) {
				dragView.setVisibility(GONE);
				WindowManager wm = (WindowManager) getContext()
						.getSystemService("window");
				wm.removeView(dragView);
				// The image is detached before the bitmap is recycled, so the view never draws a
				// recycled bitmap.
				dragView.setImageDrawable(null);
			}
			if (dragBitmap != null) {
				dragBitmap.recycle();
				dragBitmap = null;
			}
			if (trashcan != null) {
				trashcan.setLevel(0);
			}
			isDragging = false;
		}
	}

	public void setTrashcan(Drawable trash) {
		trashcan = trash;
		// Setting a trashcan turns on mode 2, where the image follows the finger sideways.
		deleteMode = 2;
	}

	public void setDragListener(SizeChangeListener l) {
		dragListener = l;
	}

	public void setDropListener(RangeChangeListener l) {
		dropListener = l;
	}

	public void setRemoveListener(ViewMarker l) {
		removeListener = l;
	}
}
