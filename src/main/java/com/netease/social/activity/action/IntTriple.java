/*
 * Holds three mutable ints and a fixed reference to the IntTripleOwner given at construction.
 */
package com.netease.social.activity.action;

class IntTriple {
    final IntTripleOwner owner;
    public int first;
    public int second;
    public int third;
    public IntTriple(IntTripleOwner owner, int f, int s, int t){
        this.owner = owner;
        first = f;
        second = s;
        third = t;
    }
}
