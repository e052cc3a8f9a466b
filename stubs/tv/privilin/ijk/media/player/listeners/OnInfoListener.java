// Stand-in for the native ijkplayer's listener types (tv.privilin.ijk, not served).
package tv.privilin.ijk.media.player.listeners;

import tv.privilin.ijk.media.player.IMediaPlayer;

public interface OnInfoListener {
    boolean onInfo(IMediaPlayer mp, int what, int extra);
}
