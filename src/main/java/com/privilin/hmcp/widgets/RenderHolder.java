/*
 * Ties a render surface to the RenderView it came from and attaches an IMediaPlayer to it through
 * bindMediaPlayer.
 */
package com.privilin.hmcp.widgets;

import android.support.annotation.NonNull;

import tv.privilin.ijk.media.player.IMediaPlayer;

public interface RenderHolder {
    @NonNull
    RenderView getRenderView();

    void bindMediaPlayer(IMediaPlayer mp);

}
