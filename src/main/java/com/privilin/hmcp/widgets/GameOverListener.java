/*
 * Callback that ToastView fires when its countdown finishes, after hiding the toast.
 */
package com.privilin.hmcp.widgets;

public interface GameOverListener {
    void onGameOver();
}
