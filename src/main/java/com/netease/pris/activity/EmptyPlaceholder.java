/*
 * Declares an empty public class with no fields or methods.
 */
package com.netease.pris.activity;

public class EmptyPlaceholder {
}
