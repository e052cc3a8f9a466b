/*
 * A frame that detects a mostly horizontal rightward swipe and reports it through
 * OnRightDirectionListener. onInterceptTouchEvent feeds each event to a GestureDetector and takes
 * over the gesture once a rightward move passes the touch slop at a shallow angle. After that,
 * onTouchEvent keeps feeding the detector, whose onFling fires the listener. A container view set
 * through setContainerView can keep touches that land on it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.netease.social.widget.UserHomeBannerView;

public class FlingFrameLayout extends FrameLayout {
	
	private Context context;
	/**
	 * for right swipe 
	 */
	private final float maxSlopeRatio = 0.35f;
	/**
	 * Squared slop, compared with squared distances so no square root is needed.
	 */
	int touchSlopSquared;
	private int touchSlop;
    private int lastX;
	private int lastY;
	private int downX;
	private int downY;
	private UserHomeBannerView containerView;
	boolean swiping = false;  
	private GestureDetector gestureDetector = null;
	private Rect hitRect = new Rect();

	OnRightDirectionListener rightDirectionListener;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastX = (int) event.getX();
		lastY = (int) event.getY();
		return null == gestureDetector ? super.onTouchEvent(event)
				: gestureDetector.onTouchEvent(event);
	}

	public FlingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public FlingFrameLayout(Context context) {
		super(context);
		init(context);
	}
	
	public void setContainerView(UserHomeBannerView view){
		containerView = view;
	}

	private void init(Context context){
		this.context = context;
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
		touchSlopSquared = touchSlop * touchSlop;
		this.gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						float x1 = e1.getX();
						float y1 = e1.getY();
						float x2 = e2.getX();
						float y2 = e2.getY();
						float x_dis = x2 - x1;
						float y_dis = y2 - y1;
						boolean flag = false;
						// Example with slop 16: a fling of dx 30, dy 8 gives 964 > 256 and a ratio
						// of 0.27 < 0.35, so the listener fires. A steeper rightward fling still
						// returns true but fires nothing.
						if ((x_dis * x_dis + y_dis * y_dis) > touchSlopSquared) {
							if (x_dis > 0) {
								// for right swipe
								float slopeRatio = Math.abs(y_dis)
										/ Math.abs(x_dis);
								if (slopeRatio < maxSlopeRatio) {
									if (rightDirectionListener != null) {
										rightDirectionListener.onRightDirection();
									}
								}
								flag = true;
							}
						}
						return flag;
					}
				});
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		final int action = ev.getAction();
		
		// Fed before the container check, so the detector also sees the DOWN and early moves of
		// gestures that are not intercepted.
		if(gestureDetector!=null){
			gestureDetector.onTouchEvent(ev);
		}
		// touches inside the container are left to it unless its first item is selected
		if(containerView!=null){
			int ix = (int) ev.getX();
			int iy = (int) ev.getY();
			containerView.getHitRect(hitRect);
			if(!containerView.isFirstItemSelected() && hitRect.contains(ix, iy)){
				return intercept;
			}
		}
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = downX = (int) ev.getX();
			lastY = downY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			final float xDiff = Math.abs(ev.getX() - downX);
			final float yDiff = Math.abs(ev.getY() - downY);
			// With no horizontal movement yet, this divides by zero and gives NaN or infinity.
			// Neither passes the comparison below, so nothing is intercepted.
			float slopeRatio = yDiff/xDiff;
			lastX = (int) ev.getX();
			lastY = (int) ev.getY();
			// The decision is remade on every move and measured from the DOWN point, not from the
			// previous event.
			if (dx > 0 && xDiff > touchSlop && slopeRatio < maxSlopeRatio) {
				intercept = true;
				swiping = true;
			} else {
				intercept = false;
				swiping = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			lastX = (int) ev.getX();
			lastY = (int) ev.getY();
			break;
		}
		return intercept;
	}

	public void setRightDirectionListener(OnRightDirectionListener rightDirectionListener) {
		this.rightDirectionListener = rightDirectionListener;
	}
	
}
