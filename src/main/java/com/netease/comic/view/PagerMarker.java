/*
 * Empty marker interface that declares no methods.
 */
package com.netease.comic.view;

interface PagerMarker
{
}
