/*
 * Runs a page turn as a cross-fade: the target page is drawn underneath and the current page on
 * top with an alpha that falls from 255 to 0. A tap, a drag or turnPrevPage/turnNextPage each
 * record a start and current point, ask the listener to prepare the turn, and then call
 * startAutoTurn. startAutoTurn starts a linear Scroller and posts to scrollHandler, which
 * recomputes alpha, invalidates the page and reposts itself until the Scroller ends. The loop then
 * reports onTurnFinished. The drag distance only chooses the direction; it never moves the page.
 */
package com.netease.pris.activity.view.pageturn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class FadePageTurn extends PageAnimation {

    /**
     * Each message maps the Scroller's 0..100 offset to a fading alpha and reposts itself with no
     * delay, so one step runs per looper pass. For example, an offset of 40 gives time 0.6 and
     * alpha 153. The last step reports 100, which gives alpha 0, and the next call ends the loop
     * with onTurnFinished.
     */
    Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (scroller.computeScrollOffset()) {
                    float time = scroller.getCurrX() / 100f;
                    time = 1 - time;
                    alpha = (int) (255 * time);
                    listener.invalidatePage();
                    obtainMessage(0).sendToTarget();
                } else {
                    listener.onTurnFinished(turnDirection, turnResult);
                }
            }

        }
    };

    Scroller scroller;
    private Paint paint;
    int alpha;
    int[] shadowColors;

    public FadePageTurn(Context context, int pageWidth, int pageHeight) {
        super(context, pageWidth, pageHeight);
        scroller = new Scroller(context, new LinearInterpolator());
        paint = new Paint();
        shadowColors = new int[] { 0x55000000, 0x00000000 };
    }

    /**
     * Fails the turn at once if there is no bitmap for the direction getTurnDirection picks.
     * Otherwise it restarts alpha at full opacity and starts the 0..100 scroll that scrollHandler
     * turns into alpha.
     */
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
        alpha = 255;
        // the fade always runs for 150 ms, whatever duration is passed
        scroller.startScroll(0, 0, 100, 0, 150);
        scrollHandler.obtainMessage(0).sendToTarget();
    }

    @Override
    public void stopAnimation() {
        // Only interrupts a fade that is still running, and still reports it as finished, so a new
        // touch or turn never leaves a turn unreported.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollHandler.removeMessages(0);
            listener.onTurnFinished(this.turnDirection, this.turnResult);
        }
    }

    @Override
    public void drawPage(Canvas canvas) {
        // The target page goes underneath and the current page is painted over it with the shared
        // alpha, so the target shows through as alpha falls. With no target bitmap only the
        // current page is drawn.
        Bitmap bitmap = null;
        if(getTurnDirection() == 1){
            bitmap = prevBitmap;
        }else{
            bitmap = nextBitmap;
        }
        if(bitmap!=null){
            canvas.drawBitmap(bitmap, 0, 0, null);
            paint.setAlpha(alpha);
            canvas.drawBitmap(currentBitmap, 0, 0, paint);
        }else{
            canvas.drawBitmap(currentBitmap, 0, 0, null);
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
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if(!touchLocked) {
                // A tap that never prepared a turn is given a 1 px fake move. A tap in the left
                // half moves right, which reads as previous; any other tap moves left, which reads
                // as next, as does any tap when leftRightAllNext is set.
                if (!prepared && isClick) {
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
        // Also writes the turnDirection field, which the scroll handler later reports. On the
        // first page a move of at most 1 px counts as next: a left-half tap at x 100 gives current
        // 101, so the turn goes to 2 rather than 1.
        if (currentPoint.x > startPoint.x) {
            turnDirection = 1;
        } else {
            turnDirection = 2;
        }
        if (firstPage
                && Math.abs(currentPoint.x - startPoint.x) <=1) {
            turnDirection = 2;
        }
        return turnDirection;
    }

	@Override
	public void turnPrevPage() {
		resetTouchState();
		stopAnimation();
		// Fakes a 1 px rightward drag at the left edge so that getTurnDirection picks the previous
		// page.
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
		// Fakes a 1 px leftward drag at the right edge so that getTurnDirection picks the next
		// page.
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
