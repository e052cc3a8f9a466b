/*
 * Turns pages by sliding the current page and its neighbour side by side by the horizontal drag
 * offset. While a drag is in progress, drawPage follows the finger. On release, startAutoTurn
 * decides whether the turn succeeds and animates currentPoint.x with a Scroller. scrollHandler
 * feeds each Scroller position back into currentPoint and repaints until the animation ends, then
 * reports onTurnFinished with the turnResult that startAutoTurn set. Any new touch or programmatic
 * turn first calls stopAnimation, which ends and reports the running slide.
 */
package com.netease.pris.activity.view.pageturn;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.Scroller;

public class ScrollPageTurn extends PageAnimation{
    
    Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Copies the Scroller position into currentPoint, so drawPage's offset follows the
                // animation. The scroll has no vertical part, so y is set to 0.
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

    public ScrollPageTurn(Context context, int pageWidth, int pageHeight) {
        super(context, pageWidth, pageHeight);
        // Unlike the fade and shadow turns, this one keeps the Scroller's default interpolator, so
        // the slide eases rather than moving at a constant speed.
        scroller = new Scroller(context);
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
        // The distance is chosen so the slide ends with the offset at plus or minus pageWidth on
        // success, or at 0 on failure. For example, with pageWidth 1080, start 100 and current
        // 300, a previous turn scrolls 880 to x 1180, which is an offset of 1080. A next turn from
        // 900 to 700 scrolls -880 to x -180, an offset of -1080. A failed turn scrolls back to x
        // 100.
        if (this.isTurnSuccess()) {
            turnResult = TurnResult.TURNSUCCESS;
            if (this.getTurnDirection() == 1) {
                distance = pageWidth - (int) (currentPoint.x - startPoint.x);
            } else {
                distance =  (int) (startPoint.x - currentPoint.x) - pageWidth;
            }
        } else {
            turnResult = TurnResult.TURNFAIL;
            distance = (int) (startPoint.x - currentPoint.x);
        }
        scroller.startScroll((int) currentPoint.x, 0, distance, 0, duration);
        scrollHandler.obtainMessage(0).sendToTarget();
    }

    @Override
    public void stopAnimation() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollHandler.removeMessages(0);
            listener.onTurnFinished(turnDirection, turnResult);
        }
    }
    
    public boolean isTurnSuccess() {
        if(isClick) {
            return true;
        }
        // A tap always succeeds. A drag succeeds only past an eighth of the page width, using
        // integer division: with a width of 1080 that is more than 135 px.
        if (Math.abs(currentPoint.x - startPoint.x) > pageWidth / 8) {
            return true;

        }
        return false;
    }

    @Override
    public void drawPage(Canvas canvas) {
        // The neighbour page sits exactly one page width beside the current one, so both move
        // together by diff. With no neighbour bitmap the current page stays still.
        int diff = (int)(currentPoint.x - startPoint.x);
        if(getTurnDirection() == 1){
            if(prevBitmap!=null){
                canvas.drawBitmap(prevBitmap, diff - pageWidth, 0, null);
                canvas.drawBitmap(currentBitmap, diff , 0, null);
            } else {
                canvas.drawBitmap(currentBitmap, 0, 0, null);
            }
        } else {
            if (nextBitmap != null) {
                canvas.drawBitmap(currentBitmap, diff, 0, null);
                canvas.drawBitmap(nextBitmap, diff + pageWidth, 0, null);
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
                // Repaints during the drag only once the listener has agreed to the turn, so an
                // unprepared drag leaves the page in place.
                if (prepared) {
                    listener.invalidatePage();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if(!touchLocked) {
                if (!prepared && isClick) {
                    // A tap in the left half fakes a 1 px move right (previous page); otherwise it
                    // fakes 1 px left (next page). The small offset still passes isTurnSuccess
                    // because isClick is set.
                    if(startPoint.x < pageWidth/2 && !leftRightAllNext) {
                        currentPoint.x = startPoint.x + 1;
                    } else {
                        currentPoint.x = startPoint.x - 1;
                    }
                    prepared = listener.prepareTurn();
                }
                if (prepared) {
                    // Uses a longer duration than the fade and shadow turns because the page has
                    // to travel up to a full page width.
                    startAutoTurn(800);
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
		// Fakes a 1 px rightward drag at the left edge so that the direction reads as previous; a
		// programmatic turn keeps isClick as resetTouchState left it.
		startTouch(0.09f, pageHeight);
		moveTouch(1.09f, pageHeight);
		prepared = listener.prepareTurn();
		if(prepared) {
			startAutoTurn(800);
		} else {
			listener.onTurnFinished(getTurnDirection(), TurnResult.TURNOVER);
		}
	}

	@Override
	public void turnNextPage() {
		resetTouchState();
		stopAnimation();
		// Fakes a 1 px leftward drag at the right edge so that the direction reads as next.
		startTouch(pageWidth - 0.09f, pageHeight);
		moveTouch(pageWidth - 1.09f, pageHeight);
		prepared = listener.prepareTurn();
		if(prepared) {
			startAutoTurn(800);
		} else {
			listener.onTurnFinished(getTurnDirection(), TurnResult.TURNOVER);
		}
	}

}
