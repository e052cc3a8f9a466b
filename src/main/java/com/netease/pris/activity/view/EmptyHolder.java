/*
 * Carries no fields or behaviour; only its type distinguishes an instance.
 */
package com.netease.pris.activity.view;

public class EmptyHolder {
    public EmptyHolder() {

    }
}
