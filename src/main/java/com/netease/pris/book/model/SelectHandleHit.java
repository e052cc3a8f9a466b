package com.netease.pris.book.model;

/**
 * The answer of a touch test against the selection handles: whether a handle was hit, and
 * whether it is the one that extends the selection forward.
 */
public class SelectHandleHit {
    public boolean hit;
    public boolean forward;
}
