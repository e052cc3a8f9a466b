package com.privilin.hmcp.beans;

/**
 * Payload of "play the stream": where the video, audio and input of the game are, and the play
 * time limits (ms).
 */
public class PlayStreamPayload {
    public int operation;
    public Data data;

    public static class Data {
        public String videoUrl;
        public String audioUrl;
        public String inputUrl;
        public String resolution;
        public int playingTime;
        public int remindTime;
        public int countdownTime;
    }
}
