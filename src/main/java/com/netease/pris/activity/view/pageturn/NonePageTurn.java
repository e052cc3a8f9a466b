/*
 * Turns pages with no animation. A touch gesture or a turnPrevPage/turnNextPage call sets the
 * start and current points and a direction, then finishTurn asks the listener to prepare the pages
 * and reports the result at once. Only the current bitmap is drawn, and stopAnimation has nothing
 * to stop.
 */
package com.netease.pris.activity.view.pageturn;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Turns without animation: on release the page changes at once. Also the fallback when the page
 * view could not make the bitmaps the animated turns need, so it draws only the current page.
 */
public class NonePageTurn extends PageAnimation {

    public NonePageTurn(Context context, int pageWidth, int pageHeight) {
        super(context, pageWidth, pageHeight);
    }

    private void finishTurn() {
        // On success TURNSUCCESS is reported and stored in turnResult. When there is no page that
        // way, TURNOVER is reported and turnResult keeps its old value.
        prepared = listener.prepareTurn();
        if (prepared) {
            turnResult = TurnResult.TURNSUCCESS;
            listener.onTurnFinished(turnDirection, turnResult);
        } else {
            listener.onTurnFinished(turnDirection, TurnResult.TURNOVER);
        }
    }

    @Override
    public void stopAnimation() {
    }

    @Override
    public void drawPage(Canvas canvas) {
        if (currentBitmap != null) {
            canvas.drawBitmap(currentBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down sets start and current to the same point, so a release with no move counts as a
        // tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetTouchState();
            startTouch(event.getX(), event.getY());
            moveTouch(event.getX(), event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!touchLocked) {
                isClick = false;
                moveTouch(event.getX(), event.getY());
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!touchLocked) {
                if (isClick) {
                    // A tap would leave equal x values, which reads as next, so a one-pixel nudge
                    // picks the side. With pageWidth 1080, a tap at x 300 sets current to 301 and
                    // gives direction 1 (previous), unless leftRightAllNext is set.
                    if (startPoint.x < pageWidth / 2 && !leftRightAllNext) {
                        currentPoint.x = startPoint.x + 1;
                    } else {
                        currentPoint.x = startPoint.x - 1;
                    }
                }
                getTurnDirection();
                finishTurn();
            }
            // This runs even when locked, so a cancelTurn lasts only for the gesture it was made
            // in.
            resetTouchState();
        }
        return true;
    }

    // 1 turns to the previous page, 2 to the next page
    @Override
    public int getTurnDirection() {
        // Equal x values count as a turn to the next page.
        if (currentPoint.x > startPoint.x) {
            turnDirection = 1;
        } else {
            turnDirection = 2;
        }
        return turnDirection;
    }

    @Override
    public void turnPrevPage() {
        resetTouchState();
        turnDirection = 1;
        startTouch(0, pageHeight);
        moveTouch(1, pageHeight);
        finishTurn();
    }

    @Override
    public void turnNextPage() {
        resetTouchState();
        turnDirection = 2;
        startTouch(pageWidth, pageHeight);
        moveTouch(pageWidth - 1, pageHeight);
        finishTurn();
    }
}
