/*
 * Drives the page-turn animations directly with synthetic MotionEvents, with no view attached.
 * Pages stands in for the page view as the listener: each turn asks prepareTurn for bitmaps, then
 * reports a direction and a TurnResult, which Pages records as text such as "2 TURNSUCCESS". Going
 * by the assertions, direction 2 is a turn to the next page and 1 a turn to the previous one.
 * Every gesture or turn call is followed by finishAnimations, so the result is reported before the
 * next turn starts.
 */
package com.netease.pris.activity.view.pageturn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Turning pages of the reader: taps and drags on the page turns, and what the page view is told. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageTurnTest {

    /**
     * Every animation and bitmap uses this 480 by 800 size, so touch coordinates are in that space
     * and x = 240 is the middle.
     */
    private static final int W = 480;
    private static final int H = 800;

    /** Stands for the page view: has a next page unless told otherwise, and records the results. */
    static class Pages implements PageAnimationListener {
        final PageAnimation turn;
        /**
         * When false, prepareTurn refuses the turn, and the animations report TURNOVER.
         */
        boolean hasPage = true;
        final List<String> results = new ArrayList<String>();

        Pages(PageAnimation turn) {
            this.turn = turn;
            turn.setListener(this);
        }

        @Override
        public boolean prepareTurn() {
            // A refused turn gets no bitmaps at all.
            if (!hasPage) {
                return false;
            }
            Bitmap page = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            Bitmap other = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
            // A turn back (direction 1) puts the new page before the current one; a forward turn
            // puts it after.
            if (turn.getTurnDirection() == 1) {
                turn.setBitmaps(other, page, null);
            } else {
                turn.setBitmaps(null, page, other);
            }
            return true;
        }

        /**
         * Left empty because the tests check only the reported results, not drawing.
         */
        @Override
        public void invalidatePage() {
        }

        @Override
        public void onTurnFinished(int direction, TurnResult result) {
            results.add(direction + " " + result);
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void touch(PageAnimation turn, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        turn.onTouchEvent(event);
        event.recycle();
    }

    /** Lets the clock pass the longest turn, then runs the turn's pending frame, which ends it. */
    private static void finishAnimations() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOnRightHalfTurnsToNextPageAndLeftHalfToPrevious() {
        Pages pages = new Pages(new ScrollPageTurn(context(), W, H));
        // x = 400 lies in the right half of 480 and turns forward (2); x = 50 lies in the left
        // half and turns back (1).
        touch(pages.turn, MotionEvent.ACTION_DOWN, 400, 400);
        touch(pages.turn, MotionEvent.ACTION_UP, 400, 400);
        finishAnimations();
        touch(pages.turn, MotionEvent.ACTION_DOWN, 50, 400);
        touch(pages.turn, MotionEvent.ACTION_UP, 50, 400);
        finishAnimations();
        assertEquals("[2 TURNSUCCESS, 1 TURNSUCCESS]", pages.results.toString());
    }

    @Test
    public void leftRightAllNextMakesLeftTapsTurnForward() {
        Pages pages = new Pages(new ShadowPageTurn(context(), W, H));
        // With this flag on, the left-half tap at x = 50 still turns forward and reports 2.
        pages.turn.setLeftRightAllNextPageClick(true);
        touch(pages.turn, MotionEvent.ACTION_DOWN, 50, 400);
        touch(pages.turn, MotionEvent.ACTION_UP, 50, 400);
        finishAnimations();
        assertEquals("[2 TURNSUCCESS]", pages.results.toString());
    }

    @Test
    public void shortDragSpringsBackAndLongDragTurns() {
        Pages pages = new Pages(new ScrollPageTurn(context(), W, H));
        // an eighth of the width is 60 px: a 40 px drag springs back
        touch(pages.turn, MotionEvent.ACTION_DOWN, 300, 400);
        touch(pages.turn, MotionEvent.ACTION_MOVE, 260, 400);
        touch(pages.turn, MotionEvent.ACTION_UP, 260, 400);
        finishAnimations();
        touch(pages.turn, MotionEvent.ACTION_DOWN, 300, 400);
        // The 150 px drag is more than the 60 px eighth, so it turns; both drags go leftward and
        // report direction 2, the short one as TURNFAIL.
        touch(pages.turn, MotionEvent.ACTION_MOVE, 150, 400);
        touch(pages.turn, MotionEvent.ACTION_UP, 150, 400);
        finishAnimations();
        assertEquals("[2 TURNFAIL, 2 TURNSUCCESS]", pages.results.toString());
    }

    @Test
    public void noPageThatWayReportsTurnOver() {
        // Each of the three animations must report TURNOVER when prepareTurn refuses a next-page
        // turn; the class name in the message shows which one did not.
        for (PageAnimation turn : new PageAnimation[] { new ScrollPageTurn(context(), W, H),
                new CurlPageTurn(context(), W, H), new NonePageTurn(context(), W, H) }) {
            Pages pages = new Pages(turn);
            pages.hasPage = false;
            turn.turnNextPage();
            finishAnimations();
            assertEquals(turn.getClass().getSimpleName(), "[2 TURNOVER]", pages.results.toString());
        }
    }

    @Test
    public void cancelledGestureTurnsNoPage() {
        Pages pages = new Pages(new CurlPageTurn(context(), W, H));
        touch(pages.turn, MotionEvent.ACTION_DOWN, 400, 400);
        // Cancelling between down and up means the up reports nothing, not even TURNFAIL.
        pages.turn.cancelTurn();
        touch(pages.turn, MotionEvent.ACTION_UP, 400, 400);
        finishAnimations();
        assertTrue(pages.results.toString(), pages.results.isEmpty());
    }

    @Test
    public void curlAndNoneTurnForwardAndBack() {
        // The scroll turn is covered by the tap tests; here the programmatic calls are run on the
        // curl and no-animation turns, forward and then back.
        for (PageAnimation turn : new PageAnimation[] { new CurlPageTurn(context(), W, H),
                new NonePageTurn(context(), W, H) }) {
            Pages pages = new Pages(turn);
            turn.turnNextPage();
            finishAnimations();
            turn.turnPrevPage();
            finishAnimations();
            assertEquals(turn.getClass().getSimpleName(), "[2 TURNSUCCESS, 1 TURNSUCCESS]", pages.results.toString());
        }
    }
}
