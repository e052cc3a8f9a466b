/*
 * Turns pages by sliding a single page across a still one, with a 40 px gradient shadow along the
 * moving page's edge. For a previous turn, the previous page slides in from the left over the
 * current page. For a next turn, the current page slides off to the left, uncovering the next
 * page. Touch input, or turnPrevPage and turnNextPage, set the start and current points.
 * startAutoTurn then animates currentPoint.x with a linear Scroller, and scrollHandler copies each
 * position back and repaints until the Scroller ends. When it ends, onTurnFinished is reported
 * with the turnResult that startAutoTurn chose.
 */
package com.netease.pris.activity.view.pageturn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class ShadowPageTurn extends PageAnimation{
	
    Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Writes the Scroller position into currentPoint and reposts at once. The vertical
                // part of the scroll is always 0.
                if (scroller.computeScrollOffset()) {
                    float x = scroller.getCurrX();
                    float y = scroller.getCurrY();
                    currentPoint.x = x;
                    currentPoint.y = y;
                    listener.invalidatePage();
                    obtainMessage(0).sendToTarget();
                } else {
                    listener.onTurnFinished(turnDirection, turnResult);
                }
            }
        }
    };

    Scroller scroller;
    GradientDrawable shadowDrawable;
    int[] shadowColors;

    public ShadowPageTurn(Context context, int pageWidth, int pageHeight) {
        super(context, pageWidth, pageHeight);
        scroller = new Scroller(context, new LinearInterpolator());
        shadowColors = new int[] { 0x55000000, 0x00000000 };
        // The gradient runs from translucent black on its left side to transparent on its right,
        // so the shadow is darkest where it touches the moving page's edge.
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                shadowColors);
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    public void startAutoTurn(int duration) {
    	if (this.getTurnDirection() == 1) {
    		if (prevBitmap == null) {
    			listener.onTurnFinished(turnDirection, TurnResult.TURNFAIL);
    	        return;
    		}
    	} else {
    		if (nextBitmap == null) {
    			listener.onTurnFinished(turnDirection, TurnResult.TURNFAIL);
    	        return;
    		}
    	}
        int distance;
        // On success the offset ends at plus or minus pageWidth, which takes the sliding page
        // fully in or out. For example, with pageWidth 1080, start 900 and current 600, a next
        // turn scrolls (300 - 1080) = -780 to x 120, an offset of -780... and the moving page's
        // right edge is then pageWidth + diff = 0. A failed turn scrolls back to the start point.
        if (this.isTurnSuccess()) {
            this.turnResult = TurnResult.TURNSUCCESS;
            if (this.getTurnDirection() == 1) {
                distance = pageWidth - (int) (currentPoint.x - startPoint.x);
            } else {
                distance = (int) (startPoint.x - currentPoint.x) - pageWidth;
            }
        } else {
            this.turnResult = TurnResult.TURNFAIL;
            distance = (int) (startPoint.x - currentPoint.x);
        }
        scroller.startScroll((int) currentPoint.x, 0,
                distance, 0, duration);
        scrollHandler.obtainMessage(0).sendToTarget();
    }
    
    @Override
    public void stopAnimation() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollHandler.removeMessages(0);
            listener.onTurnFinished(this.turnDirection, this.turnResult);
        }
    }
    
    public boolean isTurnSuccess() {
        if(this.isClick) {
            return true;
        }
        // Any horizontal offset at all counts as success. A release therefore snaps back only when
        // the pointer ends exactly where it started and the touch was not a tap.
        if (Math.abs(currentPoint.x - startPoint.x) 
                > 0) {
            
            return true;

        }
        return false;
    }

    @Override
    public void drawPage(Canvas canvas) {
        int diff = (int)(currentPoint.x - startPoint.x);
        if(getTurnDirection() == 1){
            if(prevBitmap!=null){
                // The previous page is drawn last so that it covers the still current page. Its
                // right edge is at diff, which is where the shadow strip begins.
                canvas.drawBitmap(currentBitmap, 0, 0, null);
                canvas.drawBitmap(prevBitmap, diff-pageWidth, 0, null);
                // 40 px wide shadow at the edge of the moving page
                shadowDrawable.setBounds(diff, 0,
                        diff + 40, pageHeight);
                shadowDrawable.draw(canvas);
            } else {
                canvas.drawBitmap(currentBitmap, 0, 0, null);
            }
        } else {
            if(nextBitmap!=null) {
                // Here the current page is the moving one, drawn over the next page. Its right
                // edge is at pageWidth + diff, so the shadow starts there.
                canvas.drawBitmap(nextBitmap, 0, 0, null);
                canvas.drawBitmap(this.currentBitmap, diff, 0, null);
                shadowDrawable.setBounds(pageWidth + diff, 0,
                        pageWidth + diff + 40, pageHeight);
                shadowDrawable.draw(canvas);

            } else {
                canvas.drawBitmap(currentBitmap, 0, 0, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetTouchState();
            stopAnimation();
            startTouch(event.getX(), event.getY());
            moveTouch(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if(!touchLocked) {
                isClick = false;
                moveTouch(event.getX(), event.getY());
                if (!prepared) {
                    prepared = listener.prepareTurn();
                }
                if (prepared) {
                    listener.invalidatePage();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if(!touchLocked) {
                if (!prepared && isClick) {
                    // A tap with no prepared turn becomes a 1 px fake move: rightward in the left
                    // half, unless leftRightAllNext is set, and otherwise leftward from the
                    // current point. This gives getTurnDirection a direction to read.
                    if(startPoint.x < pageWidth/2 && !leftRightAllNext) {
                        currentPoint.x = startPoint.x + 1;
                    } else {
                        currentPoint.x = currentPoint.x - 1;
                    }
                    prepared = listener.prepareTurn();
                }
                if (prepared) {
                    startAutoTurn(200);
                } else {
                    listener.onTurnFinished(getTurnDirection(), TurnResult.TURNOVER);
                }
            }
            resetTouchState();
        }
        return true;
    }

    // 1 turns to the previous page, 2 to the next page
    @Override
    public int getTurnDirection() {
        if (currentPoint.x > startPoint.x) {
            turnDirection = 1;
        } else {
            turnDirection = 2;
        }
        // On the first page a move of 1 px or less is treated as next. A left-half tap there,
        // shifted by just 1 px, therefore never asks for a previous page.
        if(firstPage
                && Math.abs(currentPoint.x - startPoint.x) <=1) {
            turnDirection = 2;
        }
        return turnDirection;
    }

	@Override
	public void turnPrevPage() {
		resetTouchState();
		stopAnimation();
		// Synthesizes a 1 px rightward drag from the left edge, so that direction and success are
		// decided as for a real drag.
		startTouch(0.09f, pageHeight);
		moveTouch(1.09f, pageHeight);
		prepared = listener.prepareTurn();
		if(prepared) {
			startAutoTurn(200);
		} else {
			listener.onTurnFinished(getTurnDirection(), TurnResult.TURNOVER);
		}
	}

	@Override
	public void turnNextPage() {
		resetTouchState();
		stopAnimation();
		// Synthesizes a 1 px leftward drag from the right edge, so that the next page is selected.
		startTouch(pageWidth - 0.09f, pageHeight);
		moveTouch(pageWidth - 1.09f, pageHeight);
		prepared = listener.prepareTurn();
		if(prepared) {
			startAutoTurn(200);
		} else {
			listener.onTurnFinished(getTurnDirection(), TurnResult.TURNOVER);
		}
	}
}
