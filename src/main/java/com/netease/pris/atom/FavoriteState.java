/*
 * Favorite status of an item, as read by FavoriteElement.
 */
package com.netease.pris.atom;

public enum FavoriteState {
    EFavorited,
    EUnFavorite,
    EUnknown;
}
