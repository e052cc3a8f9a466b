/*
 * Turns a pris:favorite element's collected attribute into a FavoriteState.
 */
package com.netease.pris.atom;

import com.netease.xml.AtomElement;

public class FavoriteElement extends AtomElement {

    public FavoriteElement() {
        super("pris:favorite");
    }

    public final FavoriteState getFavoriteState() {
        // 0 gives EUnFavorite and 1 gives EFavorited; 2, any other number and a missing attribute
        // (read as -1) give EUnknown.
        int value = getIntAttribute("collected", -1);
        FavoriteState state = FavoriteState.EUnknown;
        switch (value) {
            case 0:
                state = FavoriteState.EUnFavorite;
                break;
            case 1:
                state = FavoriteState.EFavorited;
                break;
            case 2:
                state = FavoriteState.EUnknown;
                break;
            default:
                break;
        }
        return state;
    }
}
