/*
 * A ListView that lets the user pull a head view down while the list is scrolled to its top, grows
 * the head with the finger, and lets it spring back on release. dispatchTouchEvent runs a small
 * state machine: idle, pull (isAtTop found the list at its top), release (the head follows the
 * finger), and 3 while the head animates back, during which touches go straight to the list until
 * setState stores another value. On finger lift during a drag, stopRefresh asks the head whether
 * to hold; if so it notifies the UpdateTask and animates to the top, otherwise it animates back.
 * As a TaskCallback it also applies a loaded bitmap to titleImage on the UI thread.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;

import com.netease.framework.task.TaskCallback;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.ScreenUtils;

public class HomeBookRefreshableListView extends ListView implements
		TaskCallback, HeadTracker {
	/**
	 * Position of the tracked pointer at the last handled event; each move's dy and dx are
	 * measured from it.
	 */
	private float lastY, lastX;
	private int touchSlop;
	private boolean interceptTouch = false;
	protected HomeBookRefreshableHeadView headView;
	private UpdateTask onUpdateTask;
	private HomeCProgressHeaderView progressHeader;
	private int state;
	/**
	 * Id of the pointer being followed; set to -1 on up or cancel so later moves are ignored until
	 * a new press.
	 */
	private int activePointerId;
	private int screenHeight;
	ImageView titleImage;
	private Handler handler;
	/**
	 * Only task results whose id equals this value are shown in titleImage.
	 */
	private int imageTaskId = -1;
	protected boolean loading = false;
	private boolean refreshing = false;
	/**
	 * State values for the touch state machine; the value 3, used in stopRefresh and
	 * dispatchTouchEvent, marks the head rebound.
	 */
	private final int STATE_IDLE = 0;
	private final int STATE_PULL = 1;
	private final int STATE_RELEASE = 2;
	private int headerMinHeight = 0;
	private int headOffset = 0;
	private StringBuilder textBuilder = new StringBuilder();
	
	public HomeBookRefreshableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HomeBookRefreshableListView(Context context) {
		this(context, null);
	}

	public HomeBookRefreshableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		state = STATE_IDLE;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// The screen width, in pixels, is stored as the header minimum height.
		headerMinHeight = ScreenUtils.getScreenWidth(getContext());
		handler = new Handler();
		int sdk_version = PrisDeviceInfo.getSdkVersion();
		// Edge glow from over-scrolling is turned off on Meizu devices running SDK 9 or later.
		if(sdk_version>=9&&ScreenUtils.isMeizu()){
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}

	public View getListHeaderView() {
		return headView;
	}

	@Override
	public void onTaskSuccess(int id, int action, int arg, Object result) {
		// The instanceof test rejects null as well as any non-Bitmap result.
		if (id == imageTaskId && result != null && result instanceof Bitmap) {
			final Bitmap bitmap = (Bitmap) result;
			if (handler != null) {
				// The Handler was made in init on the constructing thread, so posting moves the
				// ImageView update onto that thread's looper whatever thread reports the result.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (titleImage != null) {
							titleImage.setImageBitmap(bitmap);
						}
					}
				});
			}
		}

	}

	@Override
	public void onTaskFailure(int id, int action, int arg, Object result) {
	}

	public void setTitleImageBg(Bitmap bmp) {
		titleImage.setImageBitmap(bmp);
	}

	public void setNeedInterceptTouch(boolean flag) {
		interceptTouch = flag;
	}

	public void setOnUpdateTask(UpdateTask task) {
		onUpdateTask = task;
	}

	public void setOnHeaderViewChangedListener(RefreshListener listener) {
		// headView must already be set, or this throws.
		headView.listener = listener;
	}

	private void stopRefresh(boolean fromUser) {
		stopRefresh(fromUser, true);
	}

	/**
	 * fromUser false sets refreshing true when the head holds, and reqRefresh decides whether
	 * onUpdate hears about it; the touch path calls this with fromUser false and reqRefresh true.
	 */
	private void stopRefresh(boolean fromUser, boolean reqRefresh) {
		if (headView != null) {
			if (headView.shouldHoldHead()) {
				if (fromUser) {
					refreshing = false;
					} else {
					refreshing = true;
					}
				if(reqRefresh){
					if (onUpdateTask != null) {
						onUpdateTask.onUpdate(refreshing);
				}
				}
				headView.animateToTop();
				// 头部回弹中，暂停触摸处理
				state = 3;
			} else {
				headView.animateToRefresh(0);
			}
		}
	}
    

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		// While interceptTouch is set or the head is rebounding, events pass to the ListView
		// untouched.
		if (!interceptTouch && state != 3) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = ev.getPointerId(0);
				lastY = ev.getY();
				lastX=ev.getX();
					// Records the press point; isAtTop switches to the pull state when the list
					// sits at its top.
					isAtTop();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				activePointerId = -1;
				// Only a lift during a head drag ends the pull; a lift in the pull or idle state
				// leaves the head alone.
				if (state == STATE_RELEASE) {
					refreshing = false;
				stopRefresh(false);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				handlePointerUp(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (activePointerId != -1) {
					if (state == STATE_IDLE) {
						isAtTop();
					}
					if (state == STATE_PULL) {
					// Example with touchSlop 16: press at y 100, move to y 130 with x shifted 10
					// gives dy 30 and dx 10, so the head drag starts.
					int pointerIndex = ev.findPointerIndex(activePointerId);
						float y = ev.getY(pointerIndex);
						float x=ev.getX(pointerIndex);
						int dy = (int) (y - lastY);
						int dx = (int)(x-lastX);
						// Only a downward drag that is mostly vertical, at least touchSlop long
						// since the press and not within touchSlop of the top edge starts a head
						// drag; anything else returns to idle so the list scrolls normally.
						if (dy > 0&&Math.abs(dy)>=Math.abs(dx)&&Math.abs(dy)>=touchSlop&&!(Math.abs(y)<touchSlop)) {//大于0表示为下拉操作，之后对于触屏的精度对于底下的列表形成压迫，拦截掉此次操作
							lastY = y;
							state = STATE_RELEASE;
							// Sending the ListView a cancel makes it drop its pending press and
							// scrolling before the head takes over the gesture.
							ev.setAction(MotionEvent.ACTION_CANCEL);
							super.dispatchTouchEvent(ev);
						} else {
							state=STATE_IDLE;
						}
					}
					if(state==STATE_RELEASE){//浮动头部在不断变化中
						int pointerIndex = ev.findPointerIndex(activePointerId);
						float y = ev.getY(pointerIndex);
						int dy = (int) (y - lastY);
						lastY = y;
						if (headView != null) {
							// The head grows by five ninths of the finger travel; dy 18 adds 10 px
							// and dy -18 removes 10 px.
							setHeaderHeight(headView.getHeight() + dy*5/9);
					}
						// Returning here keeps moves from the ListView, so the list does not
						// scroll during the drag.
						return result;
			}
			}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The newest finger becomes the tracked pointer, with lastY reset to it so dy does
				// not jump.
				int actionIndex = ev.getActionIndex();
				lastY = ev.getY(actionIndex);
				activePointerId = ev.getPointerId(actionIndex);
				break;
			}
			result = super.dispatchTouchEvent(ev);
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	private void handlePointerUp(MotionEvent ev) {
		int pointerIndex = ev.getActionIndex();
		int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			// When the tracked finger lifts, another one takes over: index 1 if index 0 lifted,
			// else index 0.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastY = ev.getY(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
		}
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Angle example: screenHeight 1600 and headOffset 0 give out 800, so a head 400 px past its
	 * initial height gives 180 degrees; the progress view updates only while visible.
	 */
	private void setHeaderHeight(int newHeight) {

		headView.setHeaderHeight(newHeight);
		/*--- 添加进度条 ---*/
		int more = newHeight - headView.getHeadInitHeight() - headOffset / 2;
		int angle = 0;
		if (more > 0) {
			int out = (screenHeight / 2 - headOffset / 2);
			angle = (int) (((float) Math.abs(more)) / out * 360);
		}
		if (progressHeader != null) {
			if (progressHeader.getVisibility() == View.VISIBLE) {
				progressHeader.setProgress(angle, headView.isRefreshing());
			}
		}
	}

	/**
	 * The list is at its top when the first child is at position 0 and its top equals the top
	 * padding; an empty list also counts as at top but leaves state unchanged, and nothing here
	 * sets state back to idle.
	 */
	private boolean isAtTop() {
		boolean result = true;
		final int count = getChildCount();
		if (count == 0) {
			result = true;
		} else {
			final int firstPos = getFirstVisiblePosition();
			final View firstChild = getChildAt(0);
			boolean firstVisible = firstChild.getTop() == getPaddingTop()
					&& firstPos == 0;
			if (firstVisible) {
				result = true;
				state = STATE_PULL;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onRefreshStarted() {
	}

}
