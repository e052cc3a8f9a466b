package com.netease.pris.activity.view.pageturn;

/**
 * The page view behind a page turn. Directions: 1 turns to the previous page, 2 to the next page.
 */
public interface PageAnimationListener {

    /** Draws the pages the turn needs and hands them to the animation; false when there is no page that way. */
    boolean prepareTurn();

    /** Draws the current frame of the turn. */
    void invalidatePage();

    void onTurnFinished(int direction, TurnResult result);
}
