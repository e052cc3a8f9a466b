/*
 * Empty marker interface that declares no methods.
 */
package com.netease.pris.activity.view;

public interface ViewMarker {
}
