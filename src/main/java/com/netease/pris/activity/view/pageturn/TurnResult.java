package com.netease.pris.activity.view.pageturn;

/**
 * How a page turn ended: the page changed, the drag sprang back, or there was no page to turn to.
 */
public enum TurnResult {
    TURNSUCCESS, TURNFAIL, TURNOVER
}
