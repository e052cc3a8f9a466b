/*
 * Detects right swipes over a list and reports them through rightDirectionListener. Every event
 * seen while intercepting goes first to a gesture detector, and its fling handler makes the call.
 * A move that is mostly horizontal and past the touch slop is intercepted, so the rest of the
 * gesture reaches onTouchEvent and the detector there. release drops the detector and listener,
 * after which touches fall back to the default layout handling.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class SourceListLinearlayout extends LinearLayout {
   private final float maxSlopeRatio = 0.35F;
   private int touchSlop;
   private int lastX;
   private int lastY;
   private int downX;
   private int downY;
   int touchSlopSquare;
   boolean isSwiping = false;
   private GestureDetector gestureDetector = null;
   private Context context;
   ActionCallback rightDirectionListener;


   public SourceListLinearlayout(Context context) {
      super(context);
      this.gestureDetector = null;
      this.init(context);
   }

   public SourceListLinearlayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.gestureDetector = null;
      this.init(context);
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
   }

   private void init(Context context) {
      this.context = context;
      this.touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
      // Squared so the fling handler can compare squared distances without a square root.
      this.touchSlopSquare = this.touchSlop * this.touchSlop;
      this.gestureDetector = new GestureDetector(context, new SourceListLinearlayout$1(this));
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      boolean intercept = true;
      boolean noIntercept = false;
      int action = event.getAction();
      if(this.gestureDetector != null) {
         // The detector gets every event, including the down, which it needs to recognise a later
         // fling.
         this.gestureDetector.onTouchEvent(event);
      }

      switch(action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
         this.lastX = this.downX = (int)event.getX();
         this.lastY = this.downY = (int)event.getY();
         break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
         this.lastX = (int)event.getX();
         this.lastY = (int)event.getY();
         break;
      case MotionEvent.ACTION_MOVE:
         // intercept a mostly horizontal move beyond the touch slop
         float deltaX = Math.abs(event.getX() - (float)this.downX);
         // When the pointer has not moved sideways, the division gives infinity or NaN. Both fail
         // the slope test, so nothing is intercepted.
         float slope = Math.abs(event.getY() - (float)this.downY) / deltaX;
         this.lastX = (int)event.getX();
         this.lastY = (int)event.getY();
         if(deltaX > (float)this.touchSlop && slope < 0.35F) {
            this.isSwiping = intercept;
         } else {
            this.isSwiping = noIntercept;
            intercept = noIntercept;
         }

         return intercept;
      }

      // Down, up and cancel are never intercepted.
      intercept = false;
      return intercept;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      this.lastX = (int)event.getX();
      this.lastY = (int)event.getY();
      return this.gestureDetector != null?this.gestureDetector.onTouchEvent(event):super.onTouchEvent(event);
   }

   public void release() {
      if(this.gestureDetector != null) {
         this.gestureDetector = null;
      }

      this.context = null;
      this.rightDirectionListener = null;
   }

   public void setRightDirectionListener(ActionCallback listener) {
      this.rightDirectionListener = listener;
   }
}
