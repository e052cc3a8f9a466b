package com.privilin.hmcp.widgets;

/**
 * One finger on the video view: where it is in pixels and as fractions of the game screen.
 */
class TouchPoint {
    final HmcpVideoView owner;
    float x;
    float y;
    float percentX;
    float percentY;

    TouchPoint(HmcpVideoView owner) {
        this.owner = owner;
    }
}
